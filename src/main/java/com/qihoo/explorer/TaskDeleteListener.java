/*
 * Cancels one background task when its row's delete button is tapped.
 */
package com.qihoo.explorer;

import android.view.View;

import com.qihoo.explorer.task.FileBaseTask;
import com.qihoo.explorer.task.TaskManager;

/**
 * 任务删除监听器
 *
 */
final class TaskDeleteListener implements View.OnClickListener {
    final BackgroundTaskAdapter adapter;
    private final FileBaseTask task;

    TaskDeleteListener(BackgroundTaskAdapter adapter, FileBaseTask task) {
        this.adapter = adapter;
        this.task = task;
    }

    @Override
    public final void onClick(View view) {
        // The row is hidden and redrawn before cancelTask, so it disappears at once. The id is
        // then unhidden, so a later setTasks shows the task again if the manager still lists it.
        final int taskId = task.getTaskId();
        adapter.hideTask(taskId);
        adapter.notifyDataSetChanged();
        TaskManager.getInstance().cancelTask(taskId);
        adapter.showTask(taskId);
    }
}
