package com.qihoo.explorer.recycle;

import com.qihoo.explorer.task.DeleteTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ActionListener;

import java.util.List;

// 删除选定项的监听器 实现ActionListener
final class DeleteSelectedListener implements ActionListener {
    final RecycleManagerActivity activity;
    private final List items; // 传递过来的选定列表

    DeleteSelectedListener(RecycleManagerActivity recycleManagerActivity, List list) {
        activity = recycleManagerActivity;
        // The caller's list is kept as given and handed to the DeleteTask on confirm. A cancel
        // starts no task.
        items = list;
    }

    @Override
    public final void onConfirm() { // 调用删除任务
        // The id returned by addTask is what the activity receives to track this delete.
        DeleteTask deletetask = new DeleteTask(items);
        int i = TaskManager.getInstance().addTask(deletetask);
        RecycleManagerActivity.access$1800(activity, i);
    }

    @Override
    public final void onCancel() {
    }
}
