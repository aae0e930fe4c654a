/*
 * Receives each package's size stats for PackageCacheScanner. It reports progress, plus a level-2
 * item with resultType 322 for any cache above zero. It then requests the next package from inside
 * this callback, so the scan runs as a chain of callbacks.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

class StatsObserver extends IPackageStatsObserver.Stub {
    final PackageCacheScanner owner;

    StatsObserver(PackageCacheScanner owner) {
        this.owner = owner;
    }

    @Override
    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
        // When the owner is cancelled, the callback returns without requesting more packages or
        // calling onScanFinished.
        if (!owner.isCancelled()) {
            if (owner.index < owner.total) {
                // Progress uses index before it is incremented, so the first package reports 0 of
                // total.
                owner.onProgress(owner.index, owner.total, pStats.packageName);
                long size = owner.getCacheSize(pStats);
                if (size > 0) {
                    // add item
                    ScanItem item = new ScanItem();
                    item.pkgName = pStats.packageName;
                    item.resultType = 322;
                    item.firstSeen = size;
                    item.level = 2;
                    //判断是否有非安全的清理项
                    owner.isExcluded(item);
                    if (owner.callback != null) {
                        owner.callback.onItem(item);
                    }
                }

                owner.index++;

                if (owner.index < owner.total) {
                    String packageName = owner.packages.get(owner.index);
                    owner.packageManager.getPackageSizeInfo(packageName, owner.observer);
                    return;
                }
            }

            owner.onScanFinished(owner.isCancelled() ? 0 : 1);
        }
    }
}
