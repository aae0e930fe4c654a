/*
 * Turns byte counts from extraction into whole-percent progress on the task. Each rise is
 * forwarded as a 20452 message on the task's main handler.
 */
package com.qihoo.explorer.task;

import android.os.Handler;
import android.os.Message;

final class OpenZipFileHandler extends Handler {

    final OpenZipFileTask owner;

    OpenZipFileHandler(OpenZipFileTask owner) {
        this.owner = owner;
    }


    @Override
    public final void handleMessage(Message msg) {

        switch (msg.what) {
        case 20404:
            owner.doneSize += msg.arg1;
            int size = 0;
            if (owner.fileSize > 0) {
                // For example, fileSize 2000 and doneSize 500 give 25. A fileSize of 0 or less
                // jumps straight to 100.
                size = (int) (100 * owner.doneSize / owner.fileSize);
            } else {
                size = 100;
            }
            // Only rises are forwarded, so equal or smaller values send nothing.
            if (size > owner.progress) {
                owner.progress = size;
                owner.handler.obtainMessage(20452, owner.progress,
                        owner.taskId).sendToTarget();
            }
            break;

        default:
            break;
        }
    }

}
