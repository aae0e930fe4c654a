/*
 * Cancels a task from its row. The task is first hidden in the adapter and the list is redrawn.
 * The task manager then cancels it, and only after that is its id taken off the adapter's hidden
 * list.
 */
package com.qihoo.explorer;

import android.view.View;

import com.qihoo.explorer.task.FileTask;
import com.qihoo.explorer.task.TaskManager;

final class TaskCancelClickListener implements View.OnClickListener {

    final TaskListAdapter adapter;
    private final FileTask task;

    TaskCancelClickListener(TaskListAdapter adapter, FileTask task) {
        this.adapter = adapter;
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        int taskid = task.getTaskId();

        adapter.removeTask(taskid);
        adapter.notifyDataSetChanged();
        TaskManager.getInstance().cancelTask(taskid);
        adapter.unhideTask(taskid);
    }
}
