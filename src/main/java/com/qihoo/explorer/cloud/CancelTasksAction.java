/*
 * Confirm-dialog callback for cancelling the selected download tasks: confirming shows a progress
 * dialog and hands the list to a DeleteAllThread, while dismissing resumes downloads when any
 * remain queued.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.view.ConfirmListener;

import java.util.List;

final class CancelTasksAction implements ConfirmListener {
	final DownloadListActivity activity;
	private final List selectedList;

	CancelTasksAction(DownloadListActivity activity, List selectedList) {
		this.activity = activity;
		this.selectedList = selectedList;
	}

	@Override
	public void onConfirm() {
		activity.showProgressDialog();
		new DeleteAllThread(this, this.selectedList)
				.start();
	}

	@Override
	public void onCancel() {
		if (!this.activity.downloadTasks.isEmpty()) {
			this.activity.transferService.resumeDownloads();
		}
	}
}
