/*
 * Confirmation handler for deleting the selected recycle entries: on confirm it queues a delete
 * task over the list captured when the dialog was built, then opens the activity's delete progress
 * dialog for that task.
 */
package com.qihoo.explorer.recycle;

import com.qihoo.explorer.task.RecycleDeleteTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ConfirmListener;

import java.util.List;

final class DeleteConfirmCallback implements ConfirmListener
{
    final RecycleManagerActivity activity;
    private final List selectedItems;

    DeleteConfirmCallback(RecycleManagerActivity activity, List selectedItems) {
        this.activity = activity;
        this.selectedItems = selectedItems;
    }

    @Override
    public final void onConfirm() {
        // The id returned by addTask tags the progress dialog, so later progress messages can be
        // matched to this task.
        int taskId = TaskManager.getInstance().addTask(
                new RecycleDeleteTask(this.selectedItems));
        activity.showDeleteDialog(taskId);
    }

    @Override
    public final void onCancel()
    {
    }
}
