/*
 * Forwards the package manager's storage-free completion to the owning cleaner as result 0 if it
 * was cancelled, else 1, ignoring the package name and success flag.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.pm.IPackageDataObserver;

class CacheRemoveObserver extends IPackageDataObserver.Stub {
	final SystemCacheCleaner owner;
	
	CacheRemoveObserver(SystemCacheCleaner ownr) {
		owner = ownr;
	}

	@Override
	public void onRemoveCompleted(final String packageName, final boolean succeeded) {
		owner.notifyResult(owner.isCancelled()?0:1);
	}
}
