/*
 * Creates the directory named by a download task's local path and reports the outcome to the
 * service handler as a download result event. On success the message code and result are both 0;
 * on failure both are -1.
 */
package com.qihoo.explorer.service;

import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;

final class LocalFileCheckTask implements Runnable {
    private final TransportTaskInfo task;
    final TransferService service;

    LocalFileCheckTask(TransferService transferService, TransportTaskInfo transportTaskInfo) {
        this.service = transferService;
        this.task = transportTaskInfo;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean createDirectory = FileUtils.createDirectory(this.task.localFileName);
        // Unlike the cloud check, the outcome is collapsed to 0 or -1, so no finer failure reason
        // is carried.
        DownloadEvent createDownloadResult = TransferService.createDownloadResult(this.task.localFileName, this.task.remoteFileName, createDirectory ? 0 : -1);
        if (createDirectory) {
            this.service.handler.obtainMessage(0, createDownloadResult).sendToTarget();
        } else {
            this.service.handler.obtainMessage(-1, createDownloadResult).sendToTarget();
        }
    }
}
