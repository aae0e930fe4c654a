/*
 * Handles the buttons of the zip progress dialog. Cancel stops compression, removes the archive
 * file at zipPath, shows a toast and cancels the task; background pauses the task and shows a
 * notification.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.ArchiveUtils;
import com.qihoo.explorer.view.ZipProgressListener;

import java.io.File;

final class ZipProgressCallback implements ZipProgressListener {
    private final String zipPath;
    final BrowseDirFragment fragment;

    ZipProgressCallback(BrowseDirFragment fragment, String path) {
        this.fragment = fragment;
        this.zipPath = path;
    }

    @Override // com.qihoo.explorer.view.ZipProgressListener
    public final void onCancel(int taskId) {
        // Compression is stopped first, then the archive at zipPath is deleted if present; the
        // result of delete is not checked.
        ArchiveUtils.cancelCompress();
        File file = new File(this.zipPath);
        if (file.exists()) {
            file.delete();
        }
        AndroidUtils.showToast(R.string.zip_canceled);
        TaskManager.getInstance().cancelTask(taskId);
    }

    @Override // com.qihoo.explorer.view.ZipProgressListener
    public final void onBackground(int taskId) {
        TaskManager.getInstance().pauseTask(taskId);
        AppUtils.showBackgroundTaskNotification(this.fragment.activity);
    }
}
