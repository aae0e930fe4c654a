/*
 * Background loader for the download list: it fills the activity's running, finished and aborted
 * lists from database queries, hands the active tasks to the transfer service, then attaches a
 * transfer listener.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.database.DownloadDbHelper;
import com.qihoo.explorer.model.TransportTaskInfo;

import java.util.ArrayList;
import java.util.List;

final class LoadTasksThread extends Thread {
	final DownloadListActivity activity;

	LoadTasksThread(DownloadListActivity activity) {
		this.activity = activity;
	}

    @Override
	public void run() {
		DownloadDbHelper dbHelper = DownloadDbHelper.getInstance();
		List<TransportTaskInfo> runningList = dbHelper.queryNotCompleted();
		this.activity.downloadTasks.addAll(runningList);

		List<TransportTaskInfo> finishedList = dbHelper.queryRecentCompleted();
		this.activity.finishedTasks.addAll(finishedList);

		// The list is redrawn once running and finished tasks are in, before the aborted list and
		// the service are set up.
		this.activity.mUiThreadMsgHandler.sendEmptyMessage(1001);

		List<TransportTaskInfo> failedList = dbHelper
				.queryUnfinished();
		this.activity.abortTasks.addAll(failedList);

		List<TransportTaskInfo> tasks = new ArrayList<TransportTaskInfo>(
				dbHelper.queryActive());
		activity.transferService.addDownloadTasks(tasks);

		// The listener is attached only after the tasks have been queued in the service.
		this.activity.setDownloadListener(new DownloadTransferListener(
				this.activity));
	}
}
