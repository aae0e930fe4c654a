/*
 * Runs off the main thread to turn selected cloud paths into download tasks for a copy or move
 * into targetDir. It fills the fragment's downloadTasks, with folders through loadCloudDir and
 * files through the cloud list database. Their running size total is checked against free space on
 * savedPath. Each task's remote name is then recorded against targetDir and the tasks are stored
 * in the download database. Results reach the UI only as messages to uiHandler: 226 when space
 * runs out, otherwise 31 followed by 220.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.database.CloudListDatabase;
import com.qihoo.explorer.database.DownloadDbHelper;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.model.YunFileItem;
import com.qihoo.explorer.util.SdCardUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

final class FileCollectThread extends Thread {
    private final List list;
    private final PasteMode operation;
    private final String targetDir;
    final BrowseDirFragment fragment;

    FileCollectThread(BrowseDirFragment fragment, List list, PasteMode operation, String targetDir) {
        this.fragment = fragment;
        this.list = list;
        this.operation = operation;
        this.targetDir = targetDir;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        // downloadTasks is shared with the fragment and read by handler case 220; each run
        // rebuilds it from empty.
        this.fragment.downloadTasks.clear();
        for (String path : (List<String>) this.list) {
            // A trailing separator marks a folder, whose contents loadCloudDir adds.
            if (path.endsWith(File.separator)) {
                this.fragment.loadCloudDir(path);
            } else {
                YunFileItem item = CloudListDatabase.getInstance().findByRemoteName(path);
                // Paths missing from the cloud list database are skipped.
                if (item != null) {
                    this.fragment.addRenameMapping(item.getYunFile().name);
                    this.fragment.addDownloadTask(item.getYunFile());
                }
            }
        }
        this.fragment.clearRenameMaps();
        // lastTransferTime holds a byte total here; e.g. tasks of 3 MB and 5 MB against 6 MB free
        // stop at the second task, since 8 MB is at least 6 MB.
        this.fragment.lastTransferTime = 0;
        Iterator<TransportTaskInfo> it = this.fragment.downloadTasks.iterator();
        while (it.hasNext()) {
            TransportTaskInfo task = it.next();
            this.fragment.lastTransferTime += task.size;
            if (this.fragment.lastTransferTime >= SdCardUtils.getAvailableBytes(this.fragment.savedPath)) {
                this.fragment.uiHandler.sendEmptyMessage(226);
                // Stops before any task is recorded in the rename maps or stored in the download
                // database.
                return;
            }
        }
        DownloadDbHelper dbHelper = DownloadDbHelper.getInstance();
        for (TransportTaskInfo task : this.fragment.downloadTasks) {
            // Copy records targetDir in renameTargetMap and Move in renameSourceMap; any other
            // mode records nothing but its tasks are still stored.
            if (PasteMode.Copy == this.operation) {
                this.fragment.renameTargetMap.put(task.remoteFileName, this.targetDir);
            } else if (PasteMode.Move == this.operation) {
                this.fragment.renameSourceMap.put(task.remoteFileName, this.targetDir);
            }
            dbHelper.addValue(DownloadDbHelper.toContentValues(task));
        }
        // Flushed once after the loop, before 31 and 220 are posted, so the handler sees the
        // stored rows.
        dbHelper.flush();
        this.fragment.uiHandler.sendEmptyMessage(31);
        this.fragment.uiHandler.sendEmptyMessage(220);
    }
}
