/*
 * Runnable posted 200 ms after a single-task deletion that passes the task's local file name to
 * DownloadListActivity.deleteLocalFile.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.model.TransportTaskInfo;

final class DeleteTaskRunnable implements Runnable {
	final DeleteTaskThread owner;
	private final TransportTaskInfo task;

	DeleteTaskRunnable(DeleteTaskThread owner, TransportTaskInfo task) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public void run() {
		DownloadListActivity.deleteLocalFile(this.task.localFileName);
	}
}
