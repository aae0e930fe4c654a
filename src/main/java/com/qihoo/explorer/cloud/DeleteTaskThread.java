/*
 * Background work for deleting one task. It cancels the task's transfer by key, passes the task to
 * the database helper and drops it from the activity's in-memory lists, then resumes downloads and
 * refreshes the UI. The local file is handled last, by a runnable posted to the UI handler.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.database.DownloadDbHelper;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.util.FileUtils2;

final class DeleteTaskThread extends Thread {
	final DeleteTaskAction owner;
	private final TransportTaskInfo task;

	DeleteTaskThread(DeleteTaskAction owner, TransportTaskInfo task) {
		super();
		this.owner = owner;
		this.task = task;
	}

	@Override
	public void run() {
		// The key is built from the local name, the remote name and the Download type, and the
		// activity cancels the transfer matching it.
		String taskKey = FileUtils2.formatTaskKey(
				task.localFileName,
				task.remoteFileName,
				TransportTaskInfo.Type.Download);
		owner.activity.cancelDownloadTask(taskKey);

		DownloadDbHelper dbHelper = DownloadDbHelper
				.getInstance();
		dbHelper.addTask(task);

		String filePath = task.localFileName;
		// Completed tasks (500) are searched only in finishedTasks. Other tasks are searched in
		// downloadTasks, and also in abortTasks unless their status is 300 or 400. Only the first
		// entry with a matching localFileName is removed from each list.
		if (500 == task.status) {
			for (int j = 0; j < owner.activity.finishedTasks
					.size(); j++) {
				if (filePath
						.equals(owner.activity.finishedTasks
								.get(j).localFileName)) {
					owner.activity.finishedTasks
							.remove(j);
					break;
				}
			}
		} else {
			for (int k = 0; k < owner.activity.downloadTasks
					.size(); k++) {
				if (filePath
						.equals(owner.activity.downloadTasks
								.get(k).localFileName)) {
					owner.activity.downloadTasks
							.remove(k);
					break;
				}
			}
			if ((300 != task.status)
					&& (400 != task.status)) {
				for (int m = 0; m < owner.activity.abortTasks
						.size(); m++) {
					if (filePath
							.equals(owner.activity.abortTasks
									.get(m).localFileName)) {
						owner.activity.abortTasks
								.remove(m);
						break;
					}
				}
			}
		}
		// Downloads paused before the confirm dialog are resumed only after the lists are updated,
		// and message 1001 then redraws the list.
		owner.activity.transferService.resumeDownloads();
		owner.activity.mUiThreadMsgHandler.sendEmptyMessage(1001);

		owner.activity.saveDownloadStatus();
		// Local file removal waits 200 ms on the UI handler's thread and runs after status has
		// been saved.
		owner.activity.mUiThreadMsgHandler.postDelayed(
				new DeleteTaskRunnable(this, task), 200L);
	}
}
