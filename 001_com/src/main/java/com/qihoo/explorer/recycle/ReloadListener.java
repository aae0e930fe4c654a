package com.qihoo.explorer.recycle;

import com.qihoo.explorer.task.RecycleBinTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ActionListener;

// 重载监听器 实现ActionListener
final class ReloadListener implements ActionListener {
    final RecycleManagerActivity activity;

    ReloadListener(RecycleManagerActivity recycleManagerActivity) {
        activity = recycleManagerActivity;
    }

    /**
     * Confirming queues a new RecycleBinTask and passes the id returned by addTask to the
     * activity. Cancelling does nothing.
     */
    @Override
    public final void onConfirm() { // 创建任务并通知界面
        RecycleBinTask removetask = new RecycleBinTask();
        int i = TaskManager.getInstance().addTask(removetask);
        RecycleManagerActivity.access$1400(activity, i);
    }

    @Override
    public final void onCancel() {
    }
}
