/*
 * Handles the two exits of the delete progress dialog: sending the task to the background leaves
 * select mode, pauses the task through TaskManager and shows a background-task notification, while
 * cancelling stops the task, shows the delete-cancelled toast and leaves select mode.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.view.ProgressListener;

final class DeleteDialogListener2
implements ProgressListener {
    final BrowseDirFragment context;

    DeleteDialogListener2(BrowseDirFragment browseDirFragment) {
        this.context = browseDirFragment;
    }

    @Override
    public final void onBackground(int taskID) {
        this.context.exitSelectMode();
        this.context.isSdCardRootPath(BrowseDirFragment.currentPath);
        TaskManager.getInstance().pauseTask(taskID);
        AppUtils.showBackgroundTaskNotification(this.context.activity);
    }

    @Override
    public final void onCancel(int taskID) {
        // The task is cancelled before any UI reset, so the toast follows a stopped task.
        TaskManager.getInstance().cancelTask(taskID);
        AndroidUtils.showToast(R.string.del_canceled);
        this.context.exitSelectMode();
        this.context.isSdCardRootPath(BrowseDirFragment.currentPath);
    }
}
