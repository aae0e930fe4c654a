package com.qihoo.explorer.recycle;

import com.qihoo.explorer.task.RestoreTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ActionListener;

import java.util.List;

// 还原选定列表的监听器 实现ActionListener
final class RestoreSelectedListener implements ActionListener {
    final RecycleManagerActivity activity;
    private final List items; // 选择的列表

    RestoreSelectedListener(RecycleManagerActivity recycleManagerActivity, List list) {
        activity = recycleManagerActivity;
        // The caller's list is kept as given and handed to the RestoreTask on confirm. A cancel
        // starts no task.
        items = list;
    }

    @Override
    public final void onConfirm() { // 调用还原选定列表的任务
        // The id returned by addTask is what the activity receives to track this restore.
        RestoreTask restoretask = new RestoreTask(items);
        int i = TaskManager.getInstance().addTask(restoretask);
        RecycleManagerActivity.access$2000(activity, i);
    }

    @Override
    public final void onCancel() {
    }
}
