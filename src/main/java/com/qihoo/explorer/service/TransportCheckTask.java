/*
 * Turns a local existence check into a transfer result. If the task's local file exists, the
 * handler gets a success message (what 0) with code 0; otherwise it gets a failure message (what
 * -1) with code -1.
 */
package com.qihoo.explorer.service;

import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.util.FileUtils;

final class TransportCheckTask implements Runnable {
    final TransferService service;
    private final TransportTaskInfo taskInfo;

    TransportCheckTask(TransferService service, TransportTaskInfo taskInfo) {
        this.service = service;
        this.taskInfo = taskInfo;
    }

    @Override
    public final void run() {
        boolean isExists = false;
        if (FileUtils.isFileExists(taskInfo.localFileName)) {
            isExists = true;
        }
        com.qihoo.yunpan.sdk.android.a.f ret = TransferService.createDownloadResult(taskInfo.localFileName, taskInfo.remoteFileName, isExists ? 0 : -1);
        if (isExists) {
            this.service.handler.obtainMessage(0, ret).sendToTarget();
        } else {
            this.service.handler.obtainMessage(-1, ret).sendToTarget();
        }
    }
}
