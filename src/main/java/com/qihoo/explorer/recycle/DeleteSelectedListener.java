package com.qihoo.explorer.recycle;

import com.qihoo.explorer.task.RecycleDeleteTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ConfirmListener;

import java.util.List;

// 删除选定项的监听器 实现ConfirmListener
final class DeleteSelectedListener implements ConfirmListener {
    final RecycleManagerActivity activity;
    private final List items; // 传递过来的选定列表

    DeleteSelectedListener(RecycleManagerActivity recycleManagerActivity, List list) {
        activity = recycleManagerActivity;
        // The caller's list is kept as given and handed to the RecycleDeleteTask on confirm. A
        // cancel starts no task.
        items = list;
    }

    @Override
    public final void onConfirm() { // 调用删除任务
        // The id returned by addTask is what the activity receives to track this delete.
        RecycleDeleteTask deletetask = new RecycleDeleteTask(items);
        int i = TaskManager.getInstance().addTask(deletetask);
        activity.showDeleteDialog(i);
    }

    @Override
    public final void onCancel() {
    }
}
