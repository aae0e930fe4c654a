/*
 * Applies a given status to a download on a background thread. Each entry in the download list
 * that matches both names gets the status, which is saved to the download database and passed to
 * every task listener. Each match also counts as one finished download against the shared total.
 */
package com.qihoo.explorer.service;

import android.content.ContentValues;

import com.qihoo.explorer.database.DownloadDbHelper;
import com.qihoo.explorer.model.TransportTaskInfo;

final class TransferFailureUpdater extends Thread {
    private final int status;
    final TransferService service;
    private final String localFileName;
    private final String remoteFileName;

    TransferFailureUpdater(TransferService transferService, String localFileName, String remoteFileName, int status) {
        this.service = transferService;
        this.localFileName = localFileName;
        this.remoteFileName = remoteFileName;
        this.status = status;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        for (int i = 0; i < this.service.downloadTasks.size(); i++) {
            TransportTaskInfo transportTaskInfo = this.service.downloadTasks.get(i);
            // The loop does not stop at the first match, so duplicate entries are each updated and
            // counted.
            if (transportTaskInfo != null && this.localFileName.equals(transportTaskInfo.localFileName) && this.remoteFileName.equals(transportTaskInfo.remoteFileName)) {
                transportTaskInfo.status = this.status;
                ContentValues contentValues = DownloadDbHelper.toContentValues(transportTaskInfo);
                DownloadDbHelper.getInstance().updateByLocalName(contentValues, transportTaskInfo.fullpath);
                for (int j = 0; j < this.service.taskListeners.size(); j++) {
                    this.service.taskListeners.get(j).onValues(contentValues, this.status);
                }
                int finishedCount = TransferService.downloadFinished + 1;
                TransferService.downloadFinished = finishedCount;
                // Only an exact match with the total resets the batch; if the count has already
                // passed the total, the list is not cleared here.
                if (finishedCount == TransferService.downloadTotal) {
                    this.service.downloadTasks.clear();
                    TransferService.downloadFinished = 0;
                    TransferService.downloadTotal = 0;
                }
            }
        }
    }
}
