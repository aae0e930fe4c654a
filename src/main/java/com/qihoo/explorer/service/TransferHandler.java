/*
 * Dispatches the service's messages. What values 0 and -1 carry a transfer result, which is routed
 * to the upload or download success or failure path by the transport type parsed from the result's
 * user id. Value 2 clears both queues and 3 replaces both executors. TransportCheckTask,
 * TransportStartTask and TransportBatchTask post 0 and -1, RefreshListener posts 2 and
 * ThreadPoolResetListener posts 3.
 */
package com.qihoo.explorer.service;

import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class TransferHandler extends Handler {
    final TransferService service;

    TransferHandler(TransferService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            switch (message.what) {
                case 0: // transfer succeeded
                    DownloadEvent uploadresult = (DownloadEvent) message.obj;
                    // A user id that yields no type drops the message, and the return also skips
                    // super.handleMessage.
                    TransportTaskInfo.Type transportType = FileUtils2.parseTransportType(uploadresult.userId);
                    if (transportType != null) {
                        if (TransportTaskInfo.Type.Upload == transportType) {
                            service.notifyUploadStatus(uploadresult);
                        } else {
                            service.notifyDownloadStatus(uploadresult);
                        }
                    } else {
                        return;
                    }
                    break;
                case -1: // transfer failed
                    DownloadEvent failResult = (DownloadEvent) message.obj;
                    TransportTaskInfo.Type failedTransportType = FileUtils2.parseTransportType(failResult.userId);
                    if (failedTransportType != null) {
                        if (TransportTaskInfo.Type.Upload == failedTransportType) {
                            service.notifyUploadFailed(failResult);
                        } else {
                            service.notifyDownloadFailed(failResult);
                        }
                    } else {
                        return;
                    }
                    break;
                case 2:
                    service.clearUploadQueue();
                    service.clearDownloadQueue();
                    break;
                case 3:
                    // The fresh single-thread pools run later transfers one at a time in
                    // submission order. The old executors are only replaced in the fields here.
                    ExecutorService uploadPool = Executors.newFixedThreadPool(1);
                    service.uploadExecutor = uploadPool;
                    ExecutorService downloadPool = Executors.newFixedThreadPool(1);
                    service.downloadExecutor = downloadPool;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.handleMessage(message);
    }
}
