/*
 * Search worker: it sends code 0 to show the status area, scans each storage volume root through
 * onScanFile, then sends code 1 to finish and code 2 to redraw.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.util.StorageVolume;

import java.io.File;
import java.util.Iterator;

/**
 * 搜索任务
 */
final class SearchRunnable implements Runnable {
	final SearchActivity activity;

	SearchRunnable(SearchActivity activity) {
		this.activity = activity;
	}

	@Override public final void run() {
		// The searching flag makes a second run do nothing while one is in progress; code 1 in
		// SearchHandler clears it.
		if (!activity.searching) {
			activity.searching = true;
			activity.handler.sendEmptyMessage(0);
			if (activity.browseFiles != null) {
				Iterator<StorageVolume> iterator = activity.browseFiles.iterator();
				while (iterator.hasNext()) {
					activity.onScanFile(new File(iterator.next().path));
				}
			}
			activity.handler.sendEmptyMessage(1);
			activity.handler.sendEmptyMessage(2);
		}
	}
}
