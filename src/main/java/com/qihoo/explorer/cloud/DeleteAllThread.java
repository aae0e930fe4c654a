/*
 * Background work behind cancelling the selected tasks. It stops all transfers, deletes every
 * non-completed record from the database, empties the in-memory download list and asks the UI to
 * refresh with message 1001.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.database.DownloadDbHelper;

import java.util.List;

final class DeleteAllThread extends Thread {
	final CancelTasksAction owner;
	private final List selectedList;

	DeleteAllThread(CancelTasksAction owner, List selectedList) {
		super();
		this.owner = owner;
		this.selectedList = selectedList;
	}

	@Override
	public void run() {
		owner.activity.transferService.cancelAllDownloads();
		DownloadDbHelper dbHelper = DownloadDbHelper
				.getInstance();
		dbHelper.deleteAllExceptCompleted();

		owner.activity.downloadTasks.clear();
		owner.activity.mUiThreadMsgHandler.sendEmptyMessage(1001);

		owner.activity.saveDownloadStatus();
		// The selected list goes to deleteFiles on the UI handler 200 ms later, after status has
		// been saved, so file deletion runs apart from this thread's database and list work.
		owner.activity.mUiThreadMsgHandler.postDelayed(
				new DeleteAllRunnable(this, selectedList), 200L);
	}
}
