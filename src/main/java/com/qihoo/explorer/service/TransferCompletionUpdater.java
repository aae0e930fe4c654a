/*
 * Records download progress on a background thread by finding the download task whose local and
 * remote names both match. It saves progress and status to the download database and, at 100 or
 * more, puts the file in place and notifies task listeners. The static finished and total counters
 * are shared with the failure updater, and both are reset along with the list once the batch
 * completes.
 */
package com.qihoo.explorer.service;

import android.content.ContentValues;

import com.qihoo.explorer.database.DownloadDbHelper;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.util.FileUtils;

import java.io.File;

final class TransferCompletionUpdater extends Thread {
    private final int progress;
    private final String tempPath;
    private final String localPath;
    private final String remotePath;
    final TransferService service;

    TransferCompletionUpdater(TransferService transferService, String localPath, String remotePath, int progress, String tempPath) {
        this.service = transferService;
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.progress = progress;
        this.tempPath = tempPath;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        // Stays -1 unless the finished file is confirmed on disk; listeners receive it as the
        // outcome.
        int result = -1;
        for (int i = 0; i < this.service.downloadTasks.size(); i++) {
            TransportTaskInfo transportTaskInfo = this.service.downloadTasks.get(i);
            if (transportTaskInfo != null && this.localPath.equals(transportTaskInfo.localFileName) && this.remotePath.equals(transportTaskInfo.remoteFileName)) {
                transportTaskInfo.progress = this.progress;
                // Example: progress 60 gives status 400 and returns right after the database
                // write; progress 100 gives 500 and goes on to the finishing steps.
                transportTaskInfo.status = this.progress >= 100 ? 500 : 400;
                ContentValues contentValues = DownloadDbHelper.toContentValues(transportTaskInfo);
                DownloadDbHelper.getInstance().updateByLocalName(contentValues, transportTaskInfo.fullpath);
                if (this.progress >= 100) {
                    // Paths ending in the separator are only checked for existence. For other
                    // paths the temp file must exist and be renamed to the name
                    // FileUtils.getUniqueFileName gives for the local path.
                    if (!this.localPath.endsWith(File.separator)) {
                        File file = new File(this.tempPath);
                        String uniqueFileName = FileUtils.getUniqueFileName(this.localPath);
                        if (file.exists() && file.renameTo(new File(uniqueFileName))) {
                            result = 0;
                        }
                    } else if (new File(this.localPath).exists()) {
                        result = 0;
                    }
                    int finishedCount = TransferService.downloadFinished + 1;
                    TransferService.downloadFinished = finishedCount;
                    // Listeners are skipped once the count passes the total, as after an earlier
                    // reset to 0.
                    if (finishedCount <= TransferService.downloadTotal) {
                        for (int j = 0; j < this.service.taskListeners.size(); j++) {
                            this.service.taskListeners.get(j).onValues(contentValues, result);
                        }
                    }
                    if (TransferService.downloadFinished >= TransferService.downloadTotal) {
                        this.service.downloadTasks.clear();
                        TransferService.downloadFinished = 0;
                        TransferService.downloadTotal = 0;
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
