/*
 * Handles the two exits of the move progress dialog: going to the background leaves select mode,
 * pauses the task and posts a background-task notification; cancelling stops the task, shows the
 * move-cancelled toast and then leaves select mode.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.view.ProgressListener;

final class MoveDialogListener2
implements ProgressListener {
    final BrowseDirFragment context;

    MoveDialogListener2(BrowseDirFragment browseDirFragment) {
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
        // Cancellation comes first so the task is already stopped when the toast and mode change
        // happen.
        TaskManager.getInstance().cancelTask(taskID);
        AndroidUtils.showToast(R.string.move_canceled);
        this.context.exitSelectMode();
        this.context.isSdCardRootPath(BrowseDirFragment.currentPath);
    }
}
