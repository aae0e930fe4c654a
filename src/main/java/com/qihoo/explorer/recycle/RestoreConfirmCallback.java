/*
 * Confirmation handler for restoring the selected recycle entries: on confirm it queues a restore
 * task over the list captured when the dialog was built, then opens the restore progress dialog
 * for that task.
 */
package com.qihoo.explorer.recycle;

import com.qihoo.explorer.task.RecycleRestoreTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ConfirmListener;

import java.util.List;

final class RestoreConfirmCallback implements ConfirmListener
{
    final RecycleManagerActivity activity;
    private final List selectedItems;

    RestoreConfirmCallback(RecycleManagerActivity activity, List selectedItems) {
        this.activity = activity;
        this.selectedItems = selectedItems;
    }

    @Override
    public final void onConfirm() {
        // The returned task id tags the restore dialog, so progress and completion messages for
        // other tasks leave it untouched.
        int taskId = TaskManager.getInstance()
            .addTask(new RecycleRestoreTask(this.selectedItems));
        activity.showRestoreDialog(taskId);
    }

    @Override
    public final void onCancel()
    {
    }
}
