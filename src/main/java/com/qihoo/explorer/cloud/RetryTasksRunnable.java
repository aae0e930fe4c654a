/*
 * Runnable wrapping a single call to resetStatus on the shared DownloadDbHelper instance.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.database.DownloadDbHelper;

final class RetryTasksRunnable implements Runnable {
	final DownloadListActivity activity;

	RetryTasksRunnable(DownloadListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		DownloadDbHelper dbHelper = DownloadDbHelper.getInstance();
		dbHelper.resetStatus();
	}
}
