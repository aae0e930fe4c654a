/*
 * Applies a download progress report to the first matching download task and persists it in the
 * local file table. When the download reaches 100, it moves the finished file into place, counts
 * it and notifies download listeners with result code 0 on success or -1 on failure. It shares the
 * download task list and the static finished/total counters with TransferService and
 * TransferFailThread.
 */
package com.qihoo.explorer.service;

import android.content.ContentValues;

import com.qihoo.explorer.cache.LocalFileDb;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.util.FileUtils;

import java.io.File;

final class TransferCompleteThread extends Thread {
    final TransferService service;
    private final String localPath;
    private final String remotePath;
    private final int progress;
    private final String newPath;

    TransferCompleteThread(TransferService service, String localPath2, String remotePath2, int progress2, String newPath2) {
        this.service = service;
        this.localPath = localPath2;
        this.remotePath = remotePath2;
        this.progress = progress2;
        this.newPath = newPath2;
    }

    @Override
    public final void run() {
        for (int i = 0; i < service.downloadTasks.size(); i++) {
            TransportTaskInfo taskInfo = service.downloadTasks.get(i);
            // Only the first task matching both local and remote names is handled. The return ends
            // the scan whatever the progress.
            if ((taskInfo != null) && (this.localPath.equals(taskInfo.localFileName)) && (this.remotePath.equals(taskInfo.remoteFileName))) {
                taskInfo.progress = this.progress;
                // Status 500 marks a finished download, 400 one still in progress.
                if (this.progress >= 100) {
                    taskInfo.status = 500;
                } else {
                    taskInfo.status = 400;
                }
                ContentValues values = LocalFileDb.toContentValues(taskInfo);
                // Download rows are keyed by the task's full path, not by the remote name.
                LocalFileDb.getInstance().update(values, taskInfo.fullpath);
                if (this.progress >= 100) {
                    int resultCode;
                    // A local name without a trailing separator is a file. The data at newPath is
                    // renamed to the target path derived from the local name. The result is 0 only
                    // if newPath exists and the rename succeeds.
                    if (!this.localPath.endsWith(File.separator)) {
                        File destFile = new File(this.newPath);
                        String path = FileUtils.getTargetPath(this.localPath);
                        if ((destFile.exists()) && (destFile.renameTo(new File(path)))) {
                            resultCode = 0;
                        } else {
                            resultCode = -1;
                        }
                    } else if (new File(this.localPath).exists()) {
                        resultCode = 0;
                    } else {
                        resultCode = -1;
                    }
                    TransferService.downloadFinishedCount += 1;
                    // Listeners are notified while the finished count is at most the total. For
                    // example, a total of 2 notifies on counts 1 and 2, and count 2 also clears
                    // the list and resets both counters.
                    if (TransferService.downloadFinishedCount <= TransferService.downloadTotalCount) {
                        for (int j = 0; j < this.service.downloadListeners.size(); j++) {
                            this.service.downloadListeners.get(j).onTransferUpdate(values, Integer.valueOf(resultCode));
                        }
                    }
                    if (TransferService.downloadFinishedCount >= TransferService.downloadTotalCount) {
                        this.service.downloadTasks.clear();
                        TransferService.downloadFinishedCount = 0;
                        TransferService.downloadTotalCount = 0;
                    }
                }
                return;
            }
        }
    }
}
