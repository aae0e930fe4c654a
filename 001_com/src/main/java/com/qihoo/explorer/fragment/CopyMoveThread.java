package com.qihoo.explorer.fragment;

import com.qihoo.explorer.database.UploadDatabase;
import com.qihoo.explorer.model.TransportTaskInfo;

/**
 * Worker thread that records copy or move targets and stores each transport task in the upload
 * database.
 */
final class CopyMoveThread extends Thread {
    final BrowseCloudFragment fragment;
    private final OperationType mode;
    private final String targetDir;

    CopyMoveThread(BrowseCloudFragment browsecloudfragment, OperationType operationtype, String str) {
        this.fragment = browsecloudfragment;
        this.mode = operationtype;
        this.targetDir = str;
    }

    @Override
    public final void run() {
        UploadDatabase db = UploadDatabase.defaultDb();
        for (TransportTaskInfo taskInfo : this.fragment.transportTasks) {
            // Copy targets go to remotePathMap and move targets to localPathMap, both keyed by
            // remote file name; any other mode records neither.
            if (OperationType.Copy == this.mode) {
                this.fragment.remotePathMap.put(taskInfo.remoteFileName, this.targetDir);
            } else if (OperationType.Move == this.mode) {
                this.fragment.localPathMap.put(taskInfo.remoteFileName, this.targetDir);
            }
            db.addTask(UploadDatabase.toContentValues(taskInfo));
        }
        // Flush before signalling, so later readers see every task added above.
        db.flush();
        BrowseCloudFragment.refreshTransportState(this.fragment);
        // 222 refreshes the view and 220 queues the uploads and starts the service, in that order
        // on the same handler.
        this.fragment.uiHandler.sendEmptyMessage(222);
        this.fragment.uiHandler.sendEmptyMessage(220);
    }
}
