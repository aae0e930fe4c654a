/*
 * Receives one package's sizes from PackageManager, stores cache plus data plus code size in its
 * AppInfo and counts the callback on the owning AppFileList; the callback that brings the count up
 * to the map size posts a RefreshRunnable to the list view's thread.
 */
package com.qihoo.explorer.appfile;

import android.content.pm.PackageStats;

public final class PackageStatsObserver extends
		android.content.pm.IPackageStatsObserver.Stub {
	final AppFileList owner;
	public long cacheSize;
	public long dataSize;
	public long codeSize;
	public long totalSize;

	public PackageStatsObserver(AppFileList listobj) {
		this.owner = listobj;
	}

	@Override
	public final void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
		synchronized (this.owner) {
			this.cacheSize = pStats.cacheSize;
			this.dataSize = pStats.dataSize;
			this.codeSize = pStats.codeSize;

			this.totalSize = (this.cacheSize + this.dataSize + this.codeSize);

			AppInfo info = AppFileList.getAppInfoMap().get(pStats.packageName);
			// A package no longer in the map is ignored and not counted.
			if (info == null)
				return;
			info.size = this.totalSize;
			this.owner.completedCount += 1;
			if ((AppFileList.getAppInfoMap().size() == this.owner.completedCount)
					&& (this.owner.adapter != null))
				this.owner.fragment.listView.post(
						new RefreshRunnable(this));
		}
	}
}
