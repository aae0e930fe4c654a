/*
 * Sets a new status on each matching upload task on a background thread and saves it to the upload
 * database by remote name. It then tells every file listener, passing -1 as the outcome. Each
 * match counts as one finished upload against the shared total.
 */
package com.qihoo.explorer.service;

import android.content.ContentValues;

import com.qihoo.explorer.database.UploadDatabase;
import com.qihoo.explorer.model.TransportTaskInfo;

final class TransferStatusUpdater extends Thread {
    private final int status;
    final TransferService service;
    private final String localFileName;
    private final String remoteFileName;

    TransferStatusUpdater(TransferService transferService, String str, String remoteName, int i) {
        this.service = transferService;
        this.localFileName = str;
        this.remoteFileName = remoteName;
        this.status = i;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        for (int i = 0; i < this.service.uploadTasks.size(); i++) {
            TransportTaskInfo transportTaskInfo = this.service.uploadTasks.get(i);
            // Matching needs both the local and the remote name, and null entries in the list are
            // skipped.
            if (transportTaskInfo != null && this.localFileName.equals(transportTaskInfo.localFileName) && this.remoteFileName.equals(transportTaskInfo.remoteFileName)) {
                transportTaskInfo.status = this.status;
                ContentValues contentValues = UploadDatabase.toContentValues(transportTaskInfo);
                UploadDatabase.getInstance().updateByRemoteName(contentValues, transportTaskInfo.remoteFileName);
                for (int j = 0; j < this.service.fileListeners.size(); j++) {
                    this.service.fileListeners.get(j).onContent(contentValues, -1);
                }
                int finishedCount = TransferService.uploadFinished + 1;
                TransferService.uploadFinished = finishedCount;
                // Only an exact hit on the total resets the counters and empties the upload list,
                // ending the batch; for example, with a total of 3, the third finished upload
                // clears it.
                if (finishedCount == TransferService.uploadTotal) {
                    TransferService.uploadTotal = 0;
                    TransferService.uploadFinished = 0;
                    this.service.uploadTasks.clear();
                }
            }
        }
    }
}
