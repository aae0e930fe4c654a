/*
 * Finds installed packages whose cache is worth clearing by asking PackageManager for size stats
 * one package at a time. scan requests only the first package. StatsObserver handles each result,
 * advances index and requests the next until total is reached, then calls onScanFinished, which
 * sets finished. setPackages must run first, because it copies the list, sets total and reads the
 * feature flag; without it, scan finishes at once.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PackageCacheScanner extends BaseScanner {

    /**
     * 最小检查缺陷的数据量,50M
     */
    private final long minSize = 50 * 1024 * 1024;
    final IPackageStatsObserver observer = new StatsObserver(this);
    final PackageManager packageManager;
    public boolean finished;
    List<String> packages;
    int index = 0;
    public int total = 0;
    private static final String TAG = PackageCacheScanner.class.getSimpleName();

    private boolean enabled = false;//缓存可以清理
    private final String[] WHITELIST = {
            "com.tencent.modoomarble",
            "com.baidu.BaiduMap", //百度地图
            "com.baidu.navi",  //百度导航
            "com.autonavi.minimap"}; //高德地图

    public PackageCacheScanner(Context context) {
        super(context);
        packageManager = this.context.getPackageManager();
    }

    public void setPackages(List<String> packageNames) {
        // A copy, so later changes to the caller's list do not shift the indices the observer
        // walks.
        packages = packageNames == null ? null : new ArrayList<String>(packageNames);
        total = packages == null ? 0 : packages.size();


        enabled = FeatureChecker.isEnabled(settings, 322);
    }

    public void scan() {
        reset();

        if (!enabled) {
            onScanFinished(isCancelled() ? 0 : 1);
            return;
        }

        index = 0;
        if (packages == null || packages.size() <= 0) {
            onScanFinished(isCancelled() ? 0 : 1);
            return;
        }

        try {
            // Only the first package is requested here. If this call throws, no callback arrives,
            // so the scan is finished here.
            packageManager.getPackageSizeInfo(packages.get(index), observer);
        } catch (Exception e) {
            onScanFinished(isCancelled() ? 0 : 1);
        }
    }

    @Override
    public void reset() {
        super.reset();
        finished = false;
    }

    @Override
    public void onScanFinished(int canceled) {
        finished = true;
        super.onScanFinished(canceled);
    }

    /**
     * Adds externalCacheSize, read by reflection on API 16 and later. If that read fails, only
     * cacheSize is used. On API 17 and later a total of 24,576 bytes or less counts as 0; for
     * example, 20,000 bytes yields 0, so the observer reports no item.
     */
    long getCacheSize(PackageStats pStats) {
        long size = pStats.cacheSize;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Field externalCacheSizeFile = PackageStats.class.getField("externalCacheSize");

                size += externalCacheSizeFile.getLong(pStats);
            } catch (Exception e) {
            }
        }

        if (size > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (size <= 24 * 1024) {
                // ignore small values
                size = 0;
            }
        }
        return size;
    }

    /**
     * A 60 MB cache for "com.baidu.navi" is set to level 1 and true is returned. The same package
     * at 40 MB keeps its level and returns false.
     */
    boolean isExcluded(ScanItem item) {
        if (item.firstSeen >= minSize) {
            for (String name : WHITELIST) {
                if (item.pkgName.equals(name)) {
                    //滤掉非安全的清理项
                    item.level = 1;
                    return true;
                }
            }
        }
        return false;
    }
}
