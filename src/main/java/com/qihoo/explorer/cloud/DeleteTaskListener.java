/*
 * Handles the answer of the delete-task confirm dialog. Confirming shows a loading dialog and
 * starts an UploadTaskThread to remove the task. Cancelling resumes the uploads that
 * CheckboxClickListener paused.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.view.ConfirmListener;

final class DeleteTaskListener implements ConfirmListener {
	
	final UploadListActivity activity;
	private final TransportTaskInfo taskInfo;
	
	DeleteTaskListener(final UploadListActivity activity, final TransportTaskInfo taskInfo) {
		this.activity = activity;
		this.taskInfo = taskInfo;
	}

	// confirm to delete the upload task;
	@Override
	public final void onConfirm() {
		UploadListActivity.showLoadingDialog(this.activity);
		// The removal runs on its own thread, which ends by calling onExit on the activity.
		new UploadTaskThread(this, taskInfo).start();
	}
	
	// cancel the delete operation.
	@Override
	public final void onCancel() {
		// When no tasks are left running, nothing is resumed.
		if (!activity.runningTasks.isEmpty()) {
			activity.transferService.resumeUploads();
		}
	}
}
