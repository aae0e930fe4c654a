/*
 * Rescans the current directory into the layout's file index, then reloads it filtered by the
 * current search text.
 */
package com.qihoo.explorer.view;

import com.qihoo.explorer.util.FileUtils;

final class ScanRunnable implements Runnable {

	final QPathLayout layout;

	ScanRunnable(QPathLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		layout.resetFileIndex();
		// State and time are set before scanning so they describe the scan in progress. The index
		// is flushed before Scanned is marked.
		layout.scanState = ScanState.Scanning;
		layout.lastScanTime = System.currentTimeMillis();
		layout.lastPath = FileUtils.fromPhoneDisplayPath(layout.currentPath);
		layout.scanDirectory(layout.lastPath);
		layout.fileIndex.flushPaths();
		layout.scanState = ScanState.Scanned;
		layout.loadDirectory(layout.searchText);
	}

}
