/*
 * Starts a batch of downloads, failing up front each task whose size exceeds the free space at the
 * local destination.
 */
package com.qihoo.explorer.service;

import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.util.StorageUtils;

import java.util.Iterator;
import java.util.List;

final class TransportBatchTask implements Runnable {
    final TransferService service;
    private final List tasks;

    TransportBatchTask(TransferService service, List tasks) {
        this.service = service;
        this.tasks = tasks;
    }

    @Override
    public final void run() {
        // Free space is read once, at the first task's local path, and every task is compared with
        // that single figure. An empty list throws here.
        long localsize = StorageUtils.getAvailableSize(((TransportTaskInfo) tasks.get(0)).localFileName);
        Iterator<?> iterator = this.tasks.iterator();
        while (iterator.hasNext()) {
            TransportTaskInfo transportTaskInfo = (TransportTaskInfo) iterator.next();
            if (transportTaskInfo.size > localsize) {
                // An oversized task is not started and is reported through the handler as a
                // failure (what -1) carrying result code -99798.
                service.handler.obtainMessage(-1, TransferService.createDownloadResult(transportTaskInfo.localFileName, transportTaskInfo.remoteFileName, -99798)).sendToTarget();
            } else {
                service.startDownload(transportTaskInfo.remoteFileName, transportTaskInfo.localFileName);
            }
        }
    }
}
