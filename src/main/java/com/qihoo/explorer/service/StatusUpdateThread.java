/*
 * Records a final status for matching upload tasks, persists it, and tells upload listeners with
 * code -1. It counts each match as finished and resets the shared counters and task list when the
 * finished count equals the total.
 */
package com.qihoo.explorer.service;

import android.content.ContentValues;

import com.qihoo.explorer.cache.TransportManager;
import com.qihoo.explorer.model.TransportTaskInfo;

final class StatusUpdateThread extends Thread {
    final TransferService service;
    private final String localPath;
    private final String remotePath;
    private final int status;

    StatusUpdateThread(TransferService service, String localPath2, String remotePath2, int status2) {
        this.service = service;
        this.localPath = localPath2;
        this.remotePath = remotePath2;
        this.status = status2;
    }

    @Override
    public final void run() {
        // Unlike the progress update, the scan does not stop at the first match, so every task
        // with the same local and remote names is updated and counted.
        for (int i = 0; i < service.uploadTasks.size(); i++) {
            TransportTaskInfo taskInfo = service.uploadTasks.get(i);
            if ((taskInfo != null) && (this.localPath.equals(taskInfo.localFileName)) && (this.remotePath.equals(taskInfo.remoteFileName))) {
                taskInfo.status = this.status;
                ContentValues values = TransportManager.toContentValues(taskInfo);
                TransportManager.getInstance().update(values, taskInfo.remoteFileName);
                for (int j = 0; j < service.uploadListeners.size(); j++) {
                    service.uploadListeners.get(j).onTransferUpdate(values, -1);
                }
                TransferService.uploadFinishedCount += 1;
                // The reset needs exact equality. For example, with a total of 2 it fires on the
                // second count.
                if (TransferService.uploadFinishedCount == TransferService.uploadTotalCount) {
                    TransferService.uploadFinishedCount = 0;
                    TransferService.uploadTotalCount = 0;
                    service.uploadTasks.clear();
                }
            }
        }
    }
}
