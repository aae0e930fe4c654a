/*
 * Background thread that deletes completed tasks from the download database, empties the
 * activity's finished list and saves status. It then sends message 1001 so the UI handler
 * refreshes the list.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.database.DownloadDbHelper;

final class ClearThread extends Thread {
	final ClearHistoryAction owner;

	ClearThread(ClearHistoryAction owner) {
		this.owner = owner;
	}

    @Override
	public void run() {
		DownloadDbHelper dbHelper = DownloadDbHelper.getInstance();
		dbHelper.deleteCompleted();
		this.owner.activity.finishedTasks.clear();

		this.owner.activity.saveDownloadStatus();
		this.owner.activity.mUiThreadMsgHandler.sendEmptyMessage(1001);
	}
}
