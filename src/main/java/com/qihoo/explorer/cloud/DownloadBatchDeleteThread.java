/*
 * Clears unfinished downloads both in CloudDownloadHelper and in the activity's list, then sends
 * message 1001 and saves the show status.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.cloud2.CloudDownloadHelper;

import java.util.List;

final class DownloadBatchDeleteThread extends Thread {

    final DownloadBatchDeleteCallback parent;
    private final List tasks;

    DownloadBatchDeleteThread(final DownloadBatchDeleteCallback callback, final List taskList) {
        parent = callback;
        tasks = taskList;
    }

    @Override
    public final void run() {
        parent.activity.clearPausedState();
        CloudDownloadHelper.getInstance().deleteNotCompleted();
        parent.activity.downloadingTasks.clear();
        parent.activity.handler.sendEmptyMessage(1001);
        parent.activity.saveShowStatus();
        // deleteTasks runs later on the handler's thread, 200 ms after the steps above.
        parent.activity.handler.postDelayed(new DownloadBatchDeleteTask(this, tasks), 200L);
    }
}
