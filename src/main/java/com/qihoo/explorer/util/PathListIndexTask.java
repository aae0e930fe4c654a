/*
 * Adds each path of the list to ScanLastDatabase in order, calling notifyChanged once after all
 * are added; elements must be Strings.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.database.ScanLastDatabase;

import java.util.List;

final class PathListIndexTask implements Runnable {

	private final List pathList;
	
	PathListIndexTask(List pathList) {
		this.pathList = pathList;
	}
	
	@Override
	public void run() {
		ScanLastDatabase dbHelper = ScanLastDatabase.defaultDbName();
		for (String path: (List<String>)pathList) {
			dbHelper.addFile(path);
		}
		dbHelper.notifyChanged();
	}
}
