/*
 * Trims the recycle bin to its size limit, then posts the total size to the UI handler as message
 * 108.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.util.RecycleHelper;

final class MainCacheSizeTask implements Runnable {

	final MainActivity activity;

	MainCacheSizeTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// With 120 bytes used against a 100-byte limit, 20 is freed; below the limit a negative
		// value is passed.
		long excess = RecycleHelper.getRecycleBinSize() - RecycleHelper.getMaxSizeBytes();
		RecycleHelper.freeSpace(excess);
		long total = RecycleHelper.getTotalSize();
		activity.uiHandler.obtainMessage(108, total).sendToTarget();
	}

}
