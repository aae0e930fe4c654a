package com.qihoo.explorer.transport;

import com.qihoo.explorer.model.FileItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds the rows of a large directory off the UI thread and hands them to SendFileHandler
 * together with the directory they belong to.
 */
final class FileListLoader implements Runnable {

    final SendFileActivity activity;
    private final File[] files;

    FileListLoader(SendFileActivity activity, File[] files) {
        this.activity = activity;
        this.files = files;
    }

    @Override
    public final void run() {
        ArrayList<FileItem> items = activity.buildFileItems(files);
        // Only called for directories with more than 300 entries, so files[0] exists.
        String dir = files[0].getParent();
        activity.handler.obtainMessage(SendFileHandler.MSG_FILES_LOADED,
                new Object[] {dir, items}).sendToTarget();
    }
}
