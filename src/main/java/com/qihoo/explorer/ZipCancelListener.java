/*
 * Handles the two buttons of the zip progress dialog for the archive being written to zipPath.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.ArchiveUtil;
import com.qihoo.explorer.util.ToastUtil;
import com.qihoo.explorer.view.ArchiveProgressListener;

import java.io.File;

final class ZipCancelListener implements ArchiveProgressListener {
    final AlbumActivity activity;
    private final String zipPath;

    ZipCancelListener(AlbumActivity activity, String zipPath) {
        this.activity = activity;
        this.zipPath = zipPath;
    }

    @Override
    public final void onCancel(int taskId) {
        // The archive work is stopped before any file at zipPath is deleted, and the task is
        // cancelled in TaskManager last.
        ArchiveUtil.cancel();
        File file = new File(zipPath);
        if (file.exists()) {
            file.delete();
        }
        ToastUtil.show(R.string.zip_canceled);
        TaskManager.getInstance().cancel(taskId);
    }

    @Override
    public final void onBackground(int taskId) {
        // Backgrounding leaves the archive running and the output file in place.
        TaskManager.getInstance().runInBackground(taskId);
        AppUtils.moveToBackground(activity);
    }
}
