/*
 * Expands each selected path into the file paths FileUtils lists for it and sorts the merged list
 * ascending. It then replaces the activity's filePaths and posts 103 so SendQRHandler checks the
 * count.
 */
package com.qihoo.explorer.transport;

import com.qihoo.explorer.util.FileSorter;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.SortDirection;

import java.util.ArrayList;
import java.util.List;

final class FileListLoader2 implements Runnable {

    final SendQRActivity activity;

    FileListLoader2(SendQRActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final List<String> files = new ArrayList<String>();
        for (final String path : activity.filePaths) {
            final List<String> subList = FileUtils.listFilePaths(path);
            files.addAll(subList);
        }
        FileSorter.sortStrings(files, SortDirection.ASCENDING);
        // The list is cleared and refilled in place rather than reassigned, so every reference to
        // this same list object sees the expanded paths.
        activity.filePaths.clear();
        activity.filePaths.addAll(files);
        activity.uiHandler.sendEmptyMessage(103);
    }

}
