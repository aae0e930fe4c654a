/*
 * Handles the two exits of the rename progress dialog: backgrounding leaves select mode, pauses
 * the task and shows the background-task notification; cancelling stops the task, shows the
 * rename-cancelled toast and leaves select mode.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.view.ProgressListener;

final class RenameDialogListener2
implements ProgressListener {
    final BrowseDirFragment context;

    RenameDialogListener2(BrowseDirFragment browseDirFragment) {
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
        // The task is stopped before the toast and before select mode is left.
        TaskManager.getInstance().cancelTask(taskID);
        AndroidUtils.showToast(R.string.rename_canceled);
        this.context.exitSelectMode();
        this.context.isSdCardRootPath(BrowseDirFragment.currentPath);
    }
}
