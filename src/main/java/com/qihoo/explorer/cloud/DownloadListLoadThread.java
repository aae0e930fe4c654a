/*
 * Fills the activity's downloading, downloaded and retry lists from CloudDownloadHelper in the
 * background, then hands the active tasks to the transport service and registers a
 * TransferProgressListener.
 */
package com.qihoo.explorer.cloud;

import android.util.Log;

import com.qihoo.explorer.cloud2.CloudDownloadHelper;
import com.qihoo.explorer.model.TransportTaskInfo;

import java.util.ArrayList;
import java.util.List;

final class DownloadListLoadThread extends Thread {

    final DownloadListActivity activity;

    DownloadListLoadThread(final DownloadListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            CloudDownloadHelper downloadHelper = CloudDownloadHelper.getInstance();
            activity.downloadingTasks.addAll(downloadHelper.getNotCompletedTasks());
            activity.downloadedTasks.addAll(downloadHelper.getRecentCompleted());
            // Message 1001 is sent once the two displayed lists are filled, before the retry list
            // and the service setup.
            activity.handler.sendEmptyMessage(1001);
            List<TransportTaskInfo> unfinished = downloadHelper.getUnfinishedTasks();
            activity.retryTasks.addAll(unfinished);
            // Wrapping the result in a new ArrayList gives setTasks its own list object.
            List<TransportTaskInfo> tasks = new ArrayList<TransportTaskInfo>(downloadHelper.getActiveTasks());
            activity.transportService.setTasks(tasks);
            TransferProgressListener progressListener = new TransferProgressListener(activity);
            activity.addProgressListener(progressListener);
        } catch (Exception e) {
            Log.e("DownloadListActivity", "loadDataFromDB:", e);
        }
    }
}
