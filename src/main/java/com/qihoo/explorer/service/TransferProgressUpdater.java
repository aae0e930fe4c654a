/*
 * Applies an upload progress report on a background thread by finding the upload task whose local
 * and remote names match. It saves progress and status to the upload database and, once progress
 * reaches 100, refreshes the cloud listing and notifies file listeners. The shared static upload
 * counters track how many uploads of the batch are done, and reaching the total resets the
 * counters and the upload list.
 */
package com.qihoo.explorer.service;

import android.content.ContentValues;

import com.qihoo.explorer.database.CloudListDatabase;
import com.qihoo.explorer.database.UploadDatabase;
import com.qihoo.explorer.fragment.BrowseCloudFragment;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

import java.io.File;

final class TransferProgressUpdater extends Thread {
    private final int progress;
    final TransferService service;
    private final String targetPath;
    private final String fullpath;

    TransferProgressUpdater(TransferService transferService, String str, String remotePath, int i) {
        this.service = transferService;
        this.targetPath = str;
        this.fullpath = remotePath;
        this.progress = i;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        for (int i = 0; i < this.service.uploadTasks.size(); i++) {
            TransportTaskInfo transportTaskInfo = this.service.uploadTasks.get(i);
            if (transportTaskInfo != null && this.targetPath.equals(transportTaskInfo.localFileName) && this.fullpath.equals(transportTaskInfo.remoteFileName)) {
                // Reports below 35 are dropped before anything is written, so neither the task nor
                // the database changes; for example, 20 returns here while 35 is stored.
                if (this.progress < 35) {
                    return;
                }
                transportTaskInfo.progress = this.progress;
                // Example: 70 gives status 100 and returns after the database write, while 100 or
                // more gives 200 and runs the completion steps.
                transportTaskInfo.status = this.progress >= 100 ? 200 : 100;
                ContentValues contentValues = UploadDatabase.toContentValues(transportTaskInfo);
                UploadDatabase.getInstance().updateByRemoteName(contentValues, transportTaskInfo.remoteFileName);
                if (this.progress >= 100) {
                    String parentDirectory = FileUtils.getParentDirectory(transportTaskInfo.remoteFileName);
                    // only when the uploaded file lies below the cloud folder being browsed
                    if (BrowseCloudFragment.currentPath != null && parentDirectory.startsWith(BrowseCloudFragment.currentPath)) {
                        TransferService.refreshCloudFolder(parentDirectory, BrowseCloudFragment.currentPath);
                    }
                    // The cached listing entry for the remote name is removed and replaced by a
                    // fresh record stamped with the current time in seconds.
                    CloudListDatabase.getInstance().deleteNameNow(transportTaskInfo.remoteFileName);
                    YunFile yunFile = new YunFile();
                    yunFile.create_time = System.currentTimeMillis() / 1000;
                    yunFile.modify_time = System.currentTimeMillis() / 1000;
                    yunFile.name = transportTaskInfo.remoteFileName;
                    // A remote name ending in the separator is stored as type 1 with no size;
                    // other names are type 0 and carry the task's size.
                    if (transportTaskInfo.remoteFileName.endsWith(File.separator)) {
                        yunFile.type = 1;
                    } else {
                        yunFile.type = 0;
                        yunFile.count_size = transportTaskInfo.size;
                    }
                    CloudListDatabase.getInstance().saveValue(CloudListDatabase.toContentValues(yunFile));
                    int finishedCount = TransferService.uploadFinished + 1;
                    TransferService.uploadFinished = finishedCount;
                    // Listeners receive 0 as the outcome; they are skipped when the count has
                    // passed the total, as after a reset to 0.
                    if (finishedCount <= TransferService.uploadTotal) {
                        for (int listenerIndex = 0; listenerIndex < this.service.fileListeners.size(); listenerIndex++) {
                            this.service.fileListeners.get(listenerIndex).onContent(contentValues, 0);
                        }
                    }
                    if (TransferService.uploadFinished >= TransferService.uploadTotal) {
                        TransferService.uploadTotal = 0;
                        TransferService.uploadFinished = 0;
                        this.service.uploadTasks.clear();
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
