/*
 * Records one path through the default ScanLastDatabase helper and then calls notifyChanged, as
 * PathListIndexTask does for a whole list.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.database.ScanLastDatabase;

final class SinglePathIndexTask implements Runnable {

	private final String path;
	
	SinglePathIndexTask(String path) {
		this.path = path;
	}
	
	@Override
	public void run() {
		// Queues the single path and flushes it immediately.
		ScanLastDatabase dbHelper = ScanLastDatabase.defaultDbName();
		dbHelper.addFile(path);
		// Each run of this task sends its own notification, whereas PathListIndexTask sends one
		// for all its paths.
		dbHelper.notifyChanged();
	}
}
