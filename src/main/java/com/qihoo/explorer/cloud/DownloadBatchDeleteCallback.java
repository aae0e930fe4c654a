/*
 * Confirm and cancel handler for a batch delete prompt: confirming shows the wait dialog and hands
 * the task list to a DownloadBatchDeleteThread, so the deletion runs off this thread.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.view.ActionListener;

import java.util.List;

final class DownloadBatchDeleteCallback implements ActionListener {

    final DownloadListActivity activity;
    private final List tasks;

    DownloadBatchDeleteCallback(final DownloadListActivity activity, final List taskList) {
        this.activity = activity;
        tasks = taskList;
    }

    @Override
    public final void onConfirm() {
        activity.showWaitDialog();
        new DownloadBatchDeleteThread(this, tasks).start();
    }

    @Override
    public final void onCancel() {
        // Transfers are resumed only when downloads remain; with an empty list, cancelling does
        // nothing.
        if (!activity.downloadingTasks.isEmpty()) {
            activity.transportService.resumeAll();
        }
    }
}
