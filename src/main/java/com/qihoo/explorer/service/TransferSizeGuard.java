/*
 * Checks downloads against free storage before starting them. The available bytes at the first
 * task's local path are read once, so the list must not be empty, and each task's size is compared
 * with that figure.
 */
package com.qihoo.explorer.service;

import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.util.SdCardUtils;

import java.util.List;

final class TransferSizeGuard implements Runnable {
    private final List tasks;
    final TransferService service;

    TransferSizeGuard(TransferService transferService, List list) {
        this.service = transferService;
        this.tasks = list;
    }

    @Override // java.lang.Runnable
    public final void run() {
        long availableSize = SdCardUtils.getAvailableBytes(((TransportTaskInfo) this.tasks.get(0)).localFileName);
        for (TransportTaskInfo transportTaskInfo : (List<TransportTaskInfo>) this.tasks) {
            // Tasks that are too large are reported to the handler with code -1 and result -99798
            // and are not started; the rest start downloading one by one.
            if (transportTaskInfo.size > availableSize) {
                // the file does not fit into the free space
                this.service.handler.obtainMessage(-1, TransferService.createDownloadResult(transportTaskInfo.localFileName, transportTaskInfo.remoteFileName, -99798)).sendToTarget();
            } else {
                this.service.downloadFile(transportTaskInfo.remoteFileName, transportTaskInfo.localFileName);
            }
        }
    }
}
