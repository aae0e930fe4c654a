/*
 * Starts the activity's scan when run; onCreate posts it with a 100 ms delay.
 */
package com.qihoo.explorer.clean;

final class DelayedCacheRunnable implements Runnable{
	final FileCleanActivity activity;
	DelayedCacheRunnable(FileCleanActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.startScan();
	}
}
