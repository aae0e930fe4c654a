/*
 * Handles a move progress dialog. Cancelling stops the task, shows a toast and resets the view.
 * Backgrounding resets the view, pauses the task and posts a notification.
 */
package com.qihoo.explorer;

final class MoveConfirmListener implements com.qihoo.explorer.view.ProgressListener {
    final AlbumActivity activity;

    MoveConfirmListener(AlbumActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void onCancel(int taskId) {
        com.qihoo.explorer.task.TaskManager.getInstance().cancelTask(taskId);
        com.qihoo.explorer.util.AndroidUtils.showToast(R.string.move_canceled);
        activity.exitEditMode();
        activity.refreshView();
    }

    @Override
    public final void onBackground(int taskId) {
        activity.exitEditMode();
        activity.refreshView();
        // Paused rather than cancelled, so TaskManager keeps the move task.
        com.qihoo.explorer.task.TaskManager.getInstance().pauseTask(taskId);
        com.qihoo.explorer.util.AppUtils.showBackgroundTaskNotification(activity);
    }
}
