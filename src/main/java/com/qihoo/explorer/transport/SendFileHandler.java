/*
 * Runs FileListLoader's result on the UI thread. obj is an Object[] holding the directory path and
 * the ArrayList<FileItem> built for it.
 */
package com.qihoo.explorer.transport;

import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

final class SendFileHandler extends Handler {

    static final int MSG_FILES_LOADED = 1;

    final SendFileActivity activity;

    SendFileHandler(SendFileActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void handleMessage(Message msg) {
        if (msg.what == MSG_FILES_LOADED) {
            Object[] result = (Object[]) msg.obj;
            String dir = (String) result[0];
            // A listing that arrives after the user moved to another directory is dropped.
            String current = FileUtils.fromPhoneDisplayPath(activity.currentPath);
            // Compares File objects, not the raw strings. If currentPath does not map to a real
            // path (null), the listing is dropped.
            if (current != null && new File(current).equals(new File(dir))) {
                activity.showFileList((ArrayList<FileItem>) result[1], dir);
            }
        }
        super.handleMessage(msg);
    }
}
