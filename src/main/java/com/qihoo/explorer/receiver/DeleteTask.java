package com.qihoo.explorer.receiver;

import com.qihoo.explorer.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Drops the deleted files from the media store off the receiving thread;
 * FileUtils.deleteMediaRecord only touches image, audio and video rows.
 */
final class DeleteTask extends Thread {
    final FileDeleteReceiver receiver;
    private final List<String> paths;

    DeleteTask(FileDeleteReceiver receiver, ArrayList<String> paths) {
        this.receiver = receiver;
        this.paths = paths;
    }

    @Override
    public final void run() {
        for (String path : paths) {
            FileUtils.deleteMediaRecord(path);
        }
    }
}
