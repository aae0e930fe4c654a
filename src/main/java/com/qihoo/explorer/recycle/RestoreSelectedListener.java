package com.qihoo.explorer.recycle;

import com.qihoo.explorer.task.RecycleRestoreTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ConfirmListener;

import java.util.List;

// 还原选定列表的监听器 实现ConfirmListener
final class RestoreSelectedListener implements ConfirmListener {
    final RecycleManagerActivity activity;
    private final List items; // 选择的列表

    RestoreSelectedListener(RecycleManagerActivity recycleManagerActivity, List list) {
        activity = recycleManagerActivity;
        // The caller's list is kept as given and handed to the RecycleRestoreTask on confirm. A
        // cancel starts no task.
        items = list;
    }

    @Override
    public final void onConfirm() { // 调用还原选定列表的任务
        // The id returned by addTask is what the activity receives to track this restore.
        RecycleRestoreTask restoretask = new RecycleRestoreTask(items);
        int i = TaskManager.getInstance().addTask(restoretask);
        activity.showRestoreDialog(i);
    }

    @Override
    public final void onCancel() {
    }
}
