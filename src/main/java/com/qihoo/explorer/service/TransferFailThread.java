/*
 * Marks matching download tasks with a failure status and persists it in the local file table. It
 * passes the status to download listeners as the result code and counts each match as finished.
 */
package com.qihoo.explorer.service;

import android.content.ContentValues;

import com.qihoo.explorer.cache.LocalFileDb;
import com.qihoo.explorer.model.TransportTaskInfo;

final class TransferFailThread extends Thread {
    final TransferService service;
    private final String localPath;
    private final String remotePath;
    private final int status;

    TransferFailThread(TransferService service, String localPath, String remotePath, int status) {
        this.service = service;
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.status = status;
    }

    @Override
    public final void run() {
        // The scan continues past a match, so duplicate tasks are each updated and each counted.
        for (int i = 0; i < service.downloadTasks.size(); i++) {
            TransportTaskInfo taskInfo = service.downloadTasks.get(i);
            if ((taskInfo != null) && (this.localPath.equals(taskInfo.localFileName)) && (this.remotePath.equals(taskInfo.remoteFileName))) {
                taskInfo.status = this.status;
                ContentValues values = LocalFileDb.toContentValues(taskInfo);
                LocalFileDb.getInstance().update(values, taskInfo.fullpath);
                for (int j = 0; j < service.downloadListeners.size(); j++) {
                    service.downloadListeners.get(j).onTransferUpdate(values, Integer.valueOf(this.status));
                }
                TransferService.downloadFinishedCount += 1;
                // Only an exact match of the finished and total counts clears the task list and
                // resets both counters.
                if (TransferService.downloadFinishedCount == TransferService.downloadTotalCount) {
                    service.downloadTasks.clear();
                    TransferService.downloadFinishedCount = 0;
                    TransferService.downloadTotalCount = 0;
                }
            }
        }
    }
}
