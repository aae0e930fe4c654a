/*
 * Confirm-dialog callback for deleting one task: confirming shows a progress dialog and runs a
 * DeleteTaskThread for it, while dismissing resumes downloads only when the download list is
 * non-empty.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.view.ConfirmListener;

final class DeleteTaskAction implements ConfirmListener {
	final DownloadListActivity activity;
	private final TransportTaskInfo task;

	DeleteTaskAction(DownloadListActivity activity, TransportTaskInfo task) {
		this.activity = activity;
		this.task = task;
	}

	@Override
	public void onConfirm() {
		activity.showProgressDialog();
		new DeleteTaskThread(this, this.task)
				.start();
	}

	@Override
	public void onCancel() {
		if (!this.activity.downloadTasks.isEmpty()) {
			this.activity.transferService.resumeDownloads();
		}
	}
}
