/*
 * Computes the cache size and posts it to SettingActivity's handler as message 1 with a Long
 * payload, so the result is handled on that handler's thread.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.util.FileUtils;

final class CacheSizeLoader implements Runnable {
	final SettingActivity activity;

	CacheSizeLoader(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		long cacheSize = FileUtils.getCacheSize();
		activity.handler.obtainMessage(1, Long.valueOf(cacheSize)).sendToTarget();
	}
}
