/*
 * Handles the two buttons of the copy progress dialog for a TaskManager task. Cancel stops the
 * task and shows a toast; background pauses the task and shows a notification. Both leave
 * selection mode and call isSdCardRootPath for the current folder, cancel after stopping the task
 * and background before pausing it.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.view.ProgressListener;

final class CopyProgressCallback implements ProgressListener {
    final BrowseDirFragment fragment;

    CopyProgressCallback(BrowseDirFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.qihoo.explorer.view.ProgressListener
    public final void onCancel(int taskId) {
        TaskManager.getInstance().cancelTask(taskId);
        AndroidUtils.showToast(R.string.copy_canceled);
        this.fragment.exitSelectMode();
        this.fragment.isSdCardRootPath(BrowseDirFragment.currentPath);
    }

    @Override // com.qihoo.explorer.view.ProgressListener
    public final void onBackground(int taskId) {
        this.fragment.exitSelectMode();
        this.fragment.isSdCardRootPath(BrowseDirFragment.currentPath);
        TaskManager.getInstance().pauseTask(taskId);
        AppUtils.showBackgroundTaskNotification(this.fragment.activity);
    }
}
