/*
 * Scanning step of a zip task, run on its worker thread. It expands folders into their files and
 * sums their sizes into totalSize. If space is short it reports that and ends the task. Otherwise
 * it reports the file count and starts compression on this same thread.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.SdCardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class ZipScanRunnable implements Runnable {
    final ZipFileTask owner;

    ZipScanRunnable(ZipFileTask owner) {
        this.owner=owner;
    }

    @Override
    public final void run() {

        List<String> list = new ArrayList<String>();
        for (String fn : owner.filePaths) {
            File f = new File(fn);
            if (f.isDirectory()) {
                // Folders contribute every listed file and plain paths are kept, so the count in
                // 20302 counts files, not selected items.
                list.addAll(FileUtils.listFilePaths(fn));
            } else {
                list.add(fn);
            }
        }
        // This uncompressed total bounds the space check and is the percentage base. For example,
        // three 1000-byte files give 3000.
        owner.totalSize = FileUtils.totalFileLength(list);

        // not enough free space for the archive
        if (SdCardUtils.getAvailableBytes(owner.zipPath) < owner.totalSize) {
            // Not enough room: the failure is reported, zipping never starts and the task ends.
            owner.handler.obtainMessage(20301, -1, owner.taskId).sendToTarget();
            owner.handler.obtainMessage(20092, -1, owner.taskId).sendToTarget();

        } else {
            owner.handler.obtainMessage(20302, list.size(), owner.taskId)
                    .sendToTarget();
            // startZip runs on this thread, so the worker stays busy for the whole compression.
            owner.startZip();
        }
    }

}
