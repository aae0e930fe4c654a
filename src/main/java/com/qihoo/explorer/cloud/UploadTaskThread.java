/*
 * Background removal of one upload task after the user confirms deletion. It cancels the transfer
 * by its task key and passes the task to UploadDatabase.addTask. It then removes the task by
 * remote name from the activity's list that matches its status. Finally it resumes uploads, asks
 * the handler to refresh with message 1001, and calls onExit.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.database.UploadDatabase;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.model.TransportTaskInfo.Type;
import com.qihoo.explorer.util.FileUtils2;

final class UploadTaskThread extends Thread {
	
	final DeleteTaskListener owner;
	private final TransportTaskInfo taskInfo;
	
	UploadTaskThread(final DeleteTaskListener owner, final TransportTaskInfo taskInfo) {
		this.owner = owner;
		this.taskInfo = taskInfo;
	}
	
	// remove the task from the transfer, the database and the task lists, then refresh the view.
	@Override
	public final void run() {
		// The key is built from the local and remote names and the Upload type, the same parts
		// cancelUploadTask is given.
		final String taskKey = FileUtils2.formatTaskKey(taskInfo.localFileName, taskInfo.remoteFileName, Type.Upload);
		
		owner.activity.cancelUploadTask(taskKey);
		UploadDatabase.getInstance().addTask(taskInfo);
		
		final String remoteFileName = taskInfo.remoteFileName;
		// Status 200 tasks live in finishedTasks. Any other status is looked up in runningTasks.
		if (200 == taskInfo.status) {
			for (int i = 0; i < owner.activity.finishedTasks.size(); i ++) {
				// Only the first entry with the same remote name is removed, and the break ends
				// the loop right after the removal.
				if (remoteFileName.equals(owner.activity.finishedTasks.get(i).remoteFileName)) {
					owner.activity.finishedTasks.remove(i);
					break;
				}
			}
		} else {
			for (int i = 0; i < owner.activity.runningTasks.size(); i ++) {
				if (remoteFileName.equals(owner.activity.runningTasks.get(i).remoteFileName)) {
					owner.activity.runningTasks.remove(i);
					break;
				}
			}
			// Tasks with status 0 or 100 are not searched for in pendingRetryTasks. Any other
			// status is removed from there as well.
			if (0 != taskInfo.status && 100 != taskInfo.status) {
				for (int i = 0; i < owner.activity.pendingRetryTasks.size(); i ++) {
					if (remoteFileName.equals(owner.activity.pendingRetryTasks.get(i).remoteFileName)) {
						owner.activity.pendingRetryTasks.remove(i);
						break;
					}
				}
			}
		}
		
		// All list edits are done before message 1001 is posted and onExit runs.
		owner.activity.transferService.resumeUploads();
		owner.activity.handler.sendEmptyMessage(1001);
		owner.activity.onExit();
	}
}
