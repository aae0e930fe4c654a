/*
 * Creates the remote directory for an upload task relative to the folder the cloud browser shows,
 * and reports the outcome to the handler as an upload result carrying the returned flag.
 */
package com.qihoo.explorer.service;

import com.qihoo.explorer.cloud.CloudApi;
import com.qihoo.explorer.fragment.BrowseCloudFragment;
import com.qihoo.explorer.model.TransportTaskInfo;

final class TransportStartTask implements Runnable {
    final TransferService service;
    private final TransportTaskInfo taskInfo;

    TransportStartTask(TransferService service, TransportTaskInfo taskInfo) {
        this.service = service;
        this.taskInfo = taskInfo;
    }

    @Override
    public final void run() {
        int flag = CloudApi.createRemoteDir(taskInfo.remoteFileName, BrowseCloudFragment.currentPath);
        com.qihoo.yunpan.sdk.android.a.f result = TransferService.createUploadResult(taskInfo.localFileName, taskInfo.remoteFileName, flag);
        // Flag 0 is posted as success (what 0), and any other flag as failure (what -1).
        if (flag == 0) {
            service.handler.obtainMessage(0, result).sendToTarget();
        } else {
            service.handler.obtainMessage(-1, result).sendToTarget();
        }
    }
}
