/*
 * Handles the two ways out of the delete progress dialog while its task runs. Cancelling stops the
 * task and shows a toast. Sending it to the background pauses the task and posts a notification.
 * Both paths first leave selection mode and reload the list, so the screen shows the current
 * contents.
 */
package com.qihoo.explorer.recycle;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.view.ProgressListener;

final class DeleteDialogListener implements ProgressListener
{
    final RecycleManagerActivity activity;

    DeleteDialogListener(RecycleManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(int taskId) {
        TaskManager tm = TaskManager.getInstance();
        tm.cancelTask(taskId);
        AndroidUtils.showToast(R.string.recycle_delete_cancled);
        activity.exitSelectionMode();
        activity.reloadData();
    }

    @Override
    public final void onBackground(int taskId) {
        activity.exitSelectionMode();
        activity.reloadData();
        TaskManager tm = TaskManager.getInstance();
        tm.pauseTask(taskId);
        AppUtils.showBackgroundTaskNotification(activity);
    }
}
