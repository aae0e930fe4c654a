/*
 * Confirmation handler for emptying the recycle bin. On confirm it queues an empty task, which
 * takes no item list, and shows the empty progress dialog for the returned task id. Cancel does
 * nothing.
 */
package com.qihoo.explorer.recycle;

import com.qihoo.explorer.task.RecycleEmptyTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ConfirmListener;

final class EmptyRecycleCallback implements ConfirmListener
{
    final RecycleManagerActivity activity;

    EmptyRecycleCallback(RecycleManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        RecycleEmptyTask task = new RecycleEmptyTask();
        int taskId = TaskManager.getInstance().addTask(task);
        activity.showEmptyDialog(taskId);
    }

    @Override
    public final void onCancel()
    {
    }
}
