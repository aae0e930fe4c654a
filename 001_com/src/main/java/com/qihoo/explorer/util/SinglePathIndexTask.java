package com.qihoo.explorer.util;

import com.qihoo.explorer.cache.ScanDbHelper;

final class SinglePathIndexTask implements Runnable {

	private final String path;
	
	SinglePathIndexTask(String path) {
		this.path = path;
	}
	
	@Override
	public void run() {
		// Queues the single path and flushes it immediately.
		ScanDbHelper dbHelper = ScanDbHelper.getInstance();
		dbHelper.addPendingPath(path);
		dbHelper.flush();
	}
}
