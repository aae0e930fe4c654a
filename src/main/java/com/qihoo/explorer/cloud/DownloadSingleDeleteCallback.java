/*
 * Confirm and cancel handler for deleting one download: confirming shows the wait dialog and
 * starts a DownloadFinishThread with this callback and the task.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.view.ActionListener;

final class DownloadSingleDeleteCallback implements ActionListener {

    final DownloadListActivity activity;
    private final TransportTaskInfo task;

    DownloadSingleDeleteCallback(final DownloadListActivity activity, final TransportTaskInfo download) {
        this.activity = activity;
        task = download;
    }

    @Override
    public final void onConfirm() {
        activity.showWaitDialog();
        new DownloadFinishThread(this, task).start();
    }

    @Override
    public final void onCancel() {
        // resumeAll is called only while downloading tasks remain; with none, cancelling does
        // nothing.
        if (!activity.downloadingTasks.isEmpty()) {
            activity.transportService.resumeAll();
        }
    }
}
