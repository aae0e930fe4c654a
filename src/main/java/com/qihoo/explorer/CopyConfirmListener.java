/*
 * Handles the two actions of a copy progress dialog. Cancel stops the task, shows a toast, leaves
 * edit mode and refreshes. Background does the same UI reset, then pauses the task and posts a
 * notification.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;

final class CopyConfirmListener implements com.qihoo.explorer.view.ProgressListener {
    final AlbumActivity activity;

    CopyConfirmListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(int taskId) {
        TaskManager.getInstance().cancelTask(taskId);
        AndroidUtils.showToast(R.string.copy_canceled);
        activity.exitEditMode();
        activity.refreshView();
    }

    @Override
    public final void onBackground(int taskId) {
        activity.exitEditMode();
        activity.refreshView();
        // The task is only paused here, so TaskManager keeps it, unlike onCancel.
        TaskManager.getInstance().pauseTask(taskId);
        AppUtils.showBackgroundTaskNotification(activity);
    }
}
