/*
 * Completion callback for the storage request: applies the owner's mode, 0 if cancelled else 1,
 * ignoring both arguments.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.pm.IPackageDataObserver;

class StorageFreeObserver extends IPackageDataObserver.Stub {
	final StorageFreeClearer owner;
	StorageFreeObserver(StorageFreeClearer owner) {
		this.owner = owner;
	}
	@Override
	public void onRemoveCompleted(String packageName, boolean succeeded) {
		int mode = owner.isCancelled() ? 0 : 1;
		owner.applyMode(mode);

	}
}
