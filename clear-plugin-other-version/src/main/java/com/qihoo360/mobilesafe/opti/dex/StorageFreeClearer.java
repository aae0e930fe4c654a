/*
 * Clears data for a list of packages in one of two ways, chosen by whether the ScanLock is
 * available. When it is, the names of checked packages go through PackageListSender and the mode
 * is applied at once. When it is not and every package is checked, PackageManager is asked to free
 * storage and StorageFreeObserver applies the mode when that completes. Mode 0 means cancelled, 1
 * otherwise.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import java.util.ArrayList;
import java.util.List;

public class StorageFreeClearer extends BaseCleanTask {

	private static final String TAG = StorageFreeClearer.class.getSimpleName();

	private final IPackageDataObserver observer = new StorageFreeObserver(this);
	/**
	 * Field initializers run after super(context), so the context set by BaseCleanTask is already
	 * available.
	 */
	private final PackageManager packageManager = context.getPackageManager();
	private final ScanLock lock = new ScanLock();

	public StorageFreeClearer(Context context) {
		super(context);
	}

	public void clearPackages(List<CleanItem> packageList) {
		begin();
		if (lock.isAvailable()) {
			notifyPackageList(packageList);
			int mode = isCancelled() ? 0 : 1;
			applyMode(mode);
		} else {
			// An empty list counts as all checked and so also leads to freeStorage.
			boolean allChecked = true;
			for (CleanItem pkg : packageList) {
				if (!pkg.checked) {
					allChecked = false;
					break;
				}
			}
			// Only this branch leaves applyMode to the observer callback; every other path applies
			// it before returning.
			if (allChecked) {
				freeStorage();
			} else {
				applyMode(isCancelled() ? 0 : 1);
			}
		}
	}

	@Override
	public void applyMode(int mode) {
		super.applyMode(mode);
	}

	private void freeStorage() {
		// Requests the whole data partition size, e.g. 1000 blocks of 4096 bytes gives 4096000.
		long idealStorageSize = getTotalStorageBytes();
		packageManager.freeStorageAndNotify(idealStorageSize, observer);
	}

	private long getTotalStorageBytes() {
		StatFs stats = new StatFs(Environment.getDataDirectory().getPath());
		final long blockSize = stats.getBlockSize();
		return stats.getBlockCount() * blockSize;
	}

	private void notifyPackageList(List<CleanItem> packageList) {
		if (packageList == null) {
			return;
		}
		int count = packageList.size();
		// An empty list sends nothing; a list with no checked package sends an empty name list.
		if (count > 0) {
			ArrayList<String> pkgList = new ArrayList<String>(count);
			for (CleanItem pkg : packageList) {
				if (pkg.checked) {
					pkgList.add(pkg.packageName);
				}
			}
			PackageListSender
					.send(lock, context, pkgList);
		}
	}
}
