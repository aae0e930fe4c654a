/*
 * Worker thread that records each pending transport task for a paste. For Copy it maps the task's
 * remote file name to the target folder in remotePathMap, for Move in localPathMap, and each task
 * is added to the upload database. Afterwards it refreshes the transport state and sends 222 and
 * then 220 to uiHandler, which refresh the view and then start the uploads.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.database.UploadDatabase;
import com.qihoo.explorer.model.TransportTaskInfo;

final class CopyMoveThread extends Thread {
    final BrowseCloudFragment fragment;
    private final PasteMode mode;
    private final String targetDir;

    CopyMoveThread(BrowseCloudFragment browsecloudfragment, PasteMode operationtype, String str) {
        this.fragment = browsecloudfragment;
        this.mode = operationtype;
        this.targetDir = str;
    }

    @Override
    public final void run() {
        UploadDatabase db = UploadDatabase.getInstance();
        for (TransportTaskInfo taskInfo : this.fragment.transportTasks) {
            // A mode other than Copy or Move puts nothing in either map, but the task is still
            // added to the database.
            if (PasteMode.Copy == this.mode) {
                this.fragment.remotePathMap.put(taskInfo.remoteFileName, this.targetDir);
            } else if (PasteMode.Move == this.mode) {
                this.fragment.localPathMap.put(taskInfo.remoteFileName, this.targetDir);
            }
            // addTask writes the row at once, so later readers see every task added here.
            db.addTask(taskInfo);
        }
        BrowseCloudFragment.refreshTransportState(this.fragment);
        this.fragment.uiHandler.sendEmptyMessage(222);
        this.fragment.uiHandler.sendEmptyMessage(220);
    }
}
