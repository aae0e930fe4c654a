/*
 * Runnable posted to the UI handler after a cancel-all pass that hands the selected list to
 * DownloadListActivity.deleteFiles.
 */
package com.qihoo.explorer.cloud;

import java.util.List;

final class DeleteAllRunnable implements Runnable {
	final DeleteAllThread owner;
	private final List selectedList;

	DeleteAllRunnable(DeleteAllThread owner, List selectedList) {
		this.owner = owner;
		this.selectedList = selectedList;
	}

	@Override
	public void run() {
		DownloadListActivity
				.deleteFiles(this.selectedList);
	}
}
