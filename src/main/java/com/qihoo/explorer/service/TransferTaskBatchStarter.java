/*
 * Starts a batch of uploads off the main thread. It first stores the current user's maximum file
 * size in the service's static field, then asks the service to upload each task in list order.
 */
package com.qihoo.explorer.service;

import com.qihoo.explorer.account.CloudApi;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.model.UserInfo;

import java.util.List;

final class TransferTaskBatchStarter implements Runnable {
    private final List tasks;
    final TransferService service;

    TransferTaskBatchStarter(TransferService transferService, List list) {
        this.service = transferService;
        this.tasks = list;
    }

    @Override // java.lang.Runnable
    public final void run() {
        UserInfo userInfo = CloudApi.getCurrentUser();
        // With no current user, the limit is set to -1.
        long maxSize = -1;
        if (userInfo != null) {
            maxSize = userInfo.maxFileSize;
        }
        TransferService.maxFileSize = maxSize;
        for (TransportTaskInfo transportTaskInfo : (List<TransportTaskInfo>) this.tasks) {
            this.service.uploadFile(transportTaskInfo.remoteFileName, transportTaskInfo.localFileName);
        }
    }
}
