package com.qihoo.explorer.receiver;

import com.qihoo.explorer.util.FileUtils;

/**
 * Adds the copied files of the receiver's last broadcast to the media store off the receiving
 * thread; FileUtils.insertMediaRecord itself skips hidden, missing and non-media files.
 */
final class CopyTask extends Thread {
    final FileCopyReceiver receiver;

    CopyTask(FileCopyReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        for (String path : receiver.newFileNames) {
            FileUtils.insertMediaRecord(path);
        }
    }
}
