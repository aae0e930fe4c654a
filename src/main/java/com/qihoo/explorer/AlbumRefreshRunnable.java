/*
 * Scrolls AlbumActivity's navigation list to its selected index, reading selectedNavIndex when run
 * rather than when created.
 */
package com.qihoo.explorer;

/**
 * 刷新任务
 */
final class AlbumRefreshRunnable implements Runnable {
	final AlbumActivity activity;

	AlbumRefreshRunnable(AlbumActivity activity) {
		this.activity = activity;
	}

	@Override public final void run() {
		activity.scrollNavTo(activity.selectedNavIndex);
	}
}
