/*
 * Trims the recycle bin by the amount it exceeds its maximum, then posts the total size to
 * SettingActivity's handler as message 3.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.util.RecycleHelper;

final class StorageSizeUpdater implements Runnable {
	final SettingActivity activity;

	StorageSizeUpdater(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		long recycleSize = RecycleHelper.getRecycleBinSize();
		long maxSize = RecycleHelper.getMaxSizeBytes();
		// Under the limit the argument is negative, e.g. 40 - 100 = -60.
		RecycleHelper.freeSpace(recycleSize - maxSize);
		long totalSize = RecycleHelper.getTotalSize();
		activity.handler.obtainMessage(3, Long.valueOf(totalSize)).sendToTarget();
	}
}
