package com.qihoo.explorer.recycle;

import com.qihoo.explorer.task.RecycleEmptyTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ConfirmListener;

// 重载监听器 实现ConfirmListener
final class ReloadListener implements ConfirmListener {
    final RecycleManagerActivity activity;

    ReloadListener(RecycleManagerActivity recycleManagerActivity) {
        activity = recycleManagerActivity;
    }

    /**
     * Confirming queues a new RecycleEmptyTask and passes the id returned by addTask to the
     * activity. Cancelling does nothing.
     */
    @Override
    public final void onConfirm() { // 创建任务并通知界面
        RecycleEmptyTask removetask = new RecycleEmptyTask();
        int i = TaskManager.getInstance().addTask(removetask);
        activity.showEmptyDialog(i);
    }

    @Override
    public final void onCancel() {
    }
}
