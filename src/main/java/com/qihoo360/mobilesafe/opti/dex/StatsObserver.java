/*
 * Receives per-package size results and drives the CacheSizeScanner request chain, one package at
 * a time. Each callback reports progress, emits a level-2 type-322 result for a positive cache
 * size, advances currentIndex and requests the next package. onFinish runs after the last package.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

class StatsObserver extends IPackageStatsObserver.Stub {
    final CacheSizeScanner outer;

    StatsObserver(CacheSizeScanner o) {
        this.outer = o;
    }

    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
        // After cancellation it returns without requesting more or calling onFinish, so the chain
        // simply stops.
        if (outer.isCancelled()) {
            return;
        }
        if (outer.currentIndex < outer.totalCount) {
            // Android 8+ answers without stats (null, not succeeded): the package counts with no
            // cache size and the chain goes on.
            outer.notifyPathFound(outer.currentIndex, outer.totalCount,
                    stats != null ? stats.packageName : outer.packageNames.get(outer.currentIndex));

            final long size = stats != null ? outer.getCacheSize(stats) : 0;
            if (size > 0) {
                ScanResult2 sr = new ScanResult2();
                // stats is non-null here, because a positive size needs stats.
                sr.packageName = stats.packageName;
                sr.type = 322;
                sr.size = size;
                sr.level = 2;
                // 内置白名单处理
                outer.isSkipPackage(sr);
                if (outer.resultListener != null) {
                    outer.resultListener.onResult(sr);
                }
            }

            outer.currentIndex++;

            if (outer.currentIndex < outer.totalCount) {
                String pkg = outer.packageNames.get(outer.currentIndex);
                // Returning here means onFinish runs only once the index reaches totalCount.
                outer.packageManager.getPackageSizeInfo(pkg, outer.statsObserver);
                return;
            }
        }

        outer.onFinish(outer.isCancelled() ? 0 : 1);
    }
}
