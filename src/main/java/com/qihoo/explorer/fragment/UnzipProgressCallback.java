/*
 * Handles the buttons of the unzip progress dialog. Cancel stops extraction through ArchiveUtils,
 * shows a toast and then cancels the task; background pauses the task and shows a notification.
 * Unlike CopyProgressCallback, neither leaves selection mode or touches the folder view.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.ArchiveUtils;
import com.qihoo.explorer.view.UnzipProgressListener;

final class UnzipProgressCallback implements UnzipProgressListener {
    final BrowseDirFragment fragment;

    UnzipProgressCallback(BrowseDirFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.qihoo.explorer.view.UnzipProgressListener
    public final void onCancel(int taskId) {
        ArchiveUtils.cancelExtract();
        AndroidUtils.showToast(this.fragment.activity, R.string.unzip_canceled);
        TaskManager.getInstance().cancelTask(taskId);
    }

    @Override // com.qihoo.explorer.view.UnzipProgressListener
    public final void onBackground(int taskId) {
        TaskManager.getInstance().pauseTask(taskId);
        AppUtils.showBackgroundTaskNotification(this.fragment.activity);
    }
}
