/*
 * Checks a task's remote path against the cloud folder being browsed, off the main thread. It
 * posts an upload result event to the service handler with message code 0 when the check returns
 * 0, and -1 otherwise.
 */
package com.qihoo.explorer.service;

import com.qihoo.explorer.account.CloudApi;
import com.qihoo.explorer.fragment.BrowseCloudFragment;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;

final class CloudFileCheckTask implements Runnable {
    private final TransportTaskInfo task;
    final TransferService service;

    CloudFileCheckTask(TransferService transferService, TransportTaskInfo transportTaskInfo) {
        this.service = transferService;
        this.task = transportTaskInfo;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int result = CloudApi.checkPathPrefixes(this.task.remoteFileName, BrowseCloudFragment.currentPath);
        // The raw check result is also stored in the event, so a handler can tell nonzero results
        // apart.
        DownloadEvent event = TransferService.createUploadResult(this.task.localFileName, this.task.remoteFileName, result);
        if (result == 0) {
            this.service.handler.obtainMessage(0, event).sendToTarget();
        } else {
            this.service.handler.obtainMessage(-1, event).sendToTarget();
        }
    }
}
