/*
 * Turns byte counts from compression into whole-percent progress on the ZipFileTask. Each rise is
 * forwarded as 20304 on the task's main handler.
 */
package com.qihoo.explorer.task;

import android.os.Handler;
import android.os.Message;

final class ZipFileHandler extends Handler {
    final ZipFileTask owner;

    ZipFileHandler(ZipFileTask owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        int size = 0;
        switch (msg.what) {

        case 20304:
            owner.doneSize += msg.arg1;
            if (owner.totalSize > 0) {
                // For example, totalSize 4000 and doneSize 1000 give 25. A total of 0 jumps to
                // 100, and only rises are sent on.
                size = (int) (100 * owner.doneSize / owner.totalSize);
            } else {
                size = 100;
            }
            if (size > owner.progress) {
                owner.progress = size;
                owner.handler.obtainMessage(20304, owner.progress,
                        owner.taskId).sendToTarget();
            }
            break;
        }
    }

}
