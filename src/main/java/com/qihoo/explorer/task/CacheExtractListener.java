/*
 * Completion callback for extracting one archive entry into the temporary directory. Through the
 * owning task's handler it reports one of two outcomes. Either it sends cancellation alone, or it
 * sends 99% progress, the extracted file's temp path and the finish message.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.util.DeleteProgressListener;

import java.util.List;

final class CacheExtractListener implements DeleteProgressListener {
    final OpenZipFileThread owner;
    private final List fileNames;

    CacheExtractListener(OpenZipFileThread owner, List files) {
        this.owner=owner;
        this.fileNames=files;
    }

    @Override
    public final void onComplete(int taskId) {

        if (owner.owner.isCancelled()) {

            // When cancelled, only 20454 is sent and never the finish message 20092.
            owner.owner.handler.obtainMessage(20454, -1, taskId)
                    .sendToTarget();
        } else {
            owner.owner.progress = 99;
            owner.owner.handler.obtainMessage(20452, owner.owner.progress, taskId)
                    .sendToTarget();
            // Only the first name is read. OpenZipFileThread passes a one-element list holding the
            // entry name.
            String zipTmpFilePath = AppConstants.TMP_PATH + fileNames.get(0);
            owner.owner.handler.obtainMessage(20453, -1, taskId, zipTmpFilePath)
                    .sendToTarget();
            // arg2 carries the task id, which TaskManagerHandler reads to drop the task.
            owner.owner.handler.obtainMessage(20092, -1, owner.owner.taskId)
                    .sendToTarget();
        }
    }

    @Override
    public final void onFileStart(String filePath, int taskId) {
    }

}
