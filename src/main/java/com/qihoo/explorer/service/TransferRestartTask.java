/*
 * Refreshes the account's maximum file size, then restarts an upload for every task in the given
 * list.
 */
package com.qihoo.explorer.service;

import com.qihoo.explorer.cloud.CloudApi;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.model.UserInfo;

import java.util.Iterator;
import java.util.List;

final class TransferRestartTask implements Runnable {
    final TransferService service;

    private final List tasks;

    TransferRestartTask(TransferService service, List tasks) {
        this.service = service;
        this.tasks = tasks;
    }

    @Override
    public final void run() {
        UserInfo userInfo = CloudApi.getUserInfo();
        if (userInfo != null) {
            // The limit goes into a static field of TransferService, and -1 is stored when no user
            // info is returned.
            TransferService.maxFileSize = userInfo.maxFileSize;
        } else {
            TransferService.maxFileSize = -1L;
        }
        Iterator<?> iterator = this.tasks.iterator();
        while (iterator.hasNext()) {
            // Elements of the raw list must be TransportTaskInfo, or the cast throws.
            TransportTaskInfo transportTaskInfo = (TransportTaskInfo) iterator.next();
            // The remote name is passed first, then the local name.
            service.startUpload(transportTaskInfo.remoteFileName, transportTaskInfo.localFileName);
        }
    }
}
