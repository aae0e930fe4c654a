/*
 * Applies an upload progress report to the matching in-memory upload task and persists it. Once
 * the upload reaches 100, it refreshes the visible cloud folder, replaces the cached remote file
 * entry and notifies upload listeners. The task list and the static finished/total counters are
 * shared with TransferService and the other update threads. The counters reset together with the
 * task list when the last upload of a batch completes.
 */
package com.qihoo.explorer.service;

import android.content.ContentValues;

import com.qihoo.explorer.cache.TransportManager;
import com.qihoo.explorer.cache.YunFileManager;
import com.qihoo.explorer.fragment.BrowseCloudFragment;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

import java.io.File;

final class ProgressUpdateThread extends Thread {
    final TransferService service;
    private final String localPath;
    private final String remotePath;
    private final int progress;

    ProgressUpdateThread(TransferService service, String localPath2, String remotePath2, int progress2) {
        this.service = service;
        this.localPath = localPath2;
        this.remotePath = remotePath2;
        this.progress = progress2;
    }

    @Override
    public final void run() {
        // Only the first task whose local and remote names both match is handled. The return after
        // it ends the scan even when the report is ignored.
        for (int i = 0; i < service.uploadTasks.size(); i++) {
            TransportTaskInfo taskInfo = service.uploadTasks.get(i);
            if ((taskInfo != null) && (this.localPath.equals(taskInfo.localFileName)) && (this.remotePath.equals(taskInfo.remoteFileName))) {
                // Reports below 35 change nothing, neither the task nor the stored row.
                if (this.progress >= 35) {
                    taskInfo.progress = this.progress;
                    // Status 200 marks a finished upload, 100 one still running.
                    if (this.progress >= 100) {
                        taskInfo.status = 200;
                    } else {
                        taskInfo.status = 100;
                    }
                    ContentValues values = TransportManager.toContentValues(taskInfo);
                    // The stored upload row is keyed by the remote name.
                    TransportManager.getInstance().update(values, taskInfo.remoteFileName);
                    if (this.progress >= 100) {
                        String refreshpath = FileUtils.getParentPath(taskInfo.remoteFileName);
                        // The refresh happens only when the uploaded item's parent path starts
                        // with the folder the cloud browser currently shows. For example, parent
                        // /a/b with current path /a qualifies, while /c/d does not.
                        if ((BrowseCloudFragment.currentPath != null) && (refreshpath.startsWith(BrowseCloudFragment.currentPath))) {
                            TransferService.refreshCloudDir(refreshpath, BrowseCloudFragment.currentPath);
                        }
                        // Deleting before inserting leaves one cache entry for the remote name,
                        // stamped with the current time in seconds.
                        YunFileManager.getInstance().delete(taskInfo.remoteFileName);
                        YunFile file = new YunFile();
                        file.create_time = (System.currentTimeMillis() / 1000L);
                        file.modify_time = (System.currentTimeMillis() / 1000L);
                        file.name = taskInfo.remoteFileName;
                        // A remote name ending in the separator is stored as type 1 with no size.
                        // Any other name is stored as type 0 with the task's size.
                        if (taskInfo.remoteFileName.endsWith(File.separator)) {
                            file.type = 1;
                        } else {
                            file.type = 0;
                            file.count_size = taskInfo.size;
                        }
                        YunFileManager.getInstance().insert(YunFileManager.toContentValues(file));
                        TransferService.uploadFinishedCount += 1;
                        // Listeners hear of a completion, with code 0, only while the finished
                        // count has not passed the total.
                        if (TransferService.uploadFinishedCount <= TransferService.uploadTotalCount) {
                            for (int j = 0; j < this.service.uploadListeners.size(); j++) {
                                this.service.uploadListeners.get(j).onTransferUpdate(values, Integer.valueOf(0));
                            }
                        }
                        // Example: with a total of 3, the third completion first notifies (3 <=
                        // 3), then resets both counters and empties the task list (3 >= 3).
                        if (TransferService.uploadFinishedCount >= TransferService.uploadTotalCount) {
                            TransferService.uploadFinishedCount = 0;
                            TransferService.uploadTotalCount = 0;
                            this.service.uploadTasks.clear();
                        }
                    }
                }
                return;
            }
        }
    }
}
