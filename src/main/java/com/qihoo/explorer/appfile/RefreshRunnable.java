/*
 * Runs the owning list's refreshList on the list view's thread once every package size has
 * arrived.
 */
package com.qihoo.explorer.appfile;

final class RefreshRunnable implements java.lang.Runnable {
	final PackageStatsObserver observer;

	RefreshRunnable(PackageStatsObserver obs) {
		this.observer = obs;
	}

	@Override
	public final void run() {
		this.observer.owner.refreshList();
	}
}
