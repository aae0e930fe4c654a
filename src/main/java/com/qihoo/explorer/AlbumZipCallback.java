/*
 * Handles a user cancelling or backgrounding an album compression task. On cancel it stops
 * compression, removes the output at filePath, shows a toast and cancels the task. On background
 * it pauses the task and shows a notification.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.ArchiveUtils;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ZipProgressListener;

import java.io.File;

final class AlbumZipCallback implements ZipProgressListener {
    private final String filePath;
    final AlbumActivity activity;

    AlbumZipCallback(AlbumActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    @Override
    public final void onCancel(int taskId) {
        ArchiveUtils.cancelCompress();

        File file = new File(filePath);
        // A missing output file is not an error; delete is skipped.
        if (file.exists()) {
            file.delete();
        }

        AndroidUtils.showToast(R.string.zip_canceled);

        TaskManager.getInstance().cancelTask(taskId);
    }

    @Override
    public final void onBackground(int id) {
        TaskManager.getInstance().pauseTask(id);
        AppUtils.showBackgroundTaskNotification(activity);
    }
}
