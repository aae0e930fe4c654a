/*
 * Measures the cache size and posts it to the UI handler as message 102, which shows it in the
 * cache size view.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.util.FileUtils;

final class MainStorageSizeTask implements Runnable {

	final MainActivity activity;

	MainStorageSizeTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		long cacheSize = FileUtils.getCacheSize();
		activity.uiHandler.obtainMessage(102, cacheSize).sendToTarget();
	}

}
