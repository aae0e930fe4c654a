package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 包缓存扫描
 */
public class CacheSizeScanner extends BaseScanner {
    /**
     * Results are found by driving one size query per package through StatsObserver, each query
     * started from the previous callback.
     */
    private static final String TAG = CacheSizeScanner.class.getSimpleName();

    final PackageManager packageManager;

    final IPackageStatsObserver statsObserver;

    List<String> packageNames;

    int currentIndex = 0;

    public int totalCount = 0;

    public boolean finished;

    private boolean canQuery = false;

    private final long minSize = 50 * 1024 * 1024;

    private final String[] skipPackages = {"com.tencent.modoomarble",
            "com.baidu.BaiduMap", "com.baidu.navi",
            "com.autonavi.minimap"};

    /**
     * 构造器，初始化
     * 
     * @param context
     */
    public CacheSizeScanner(Context context) {
        super(context);
        statsObserver = new StatsObserver(this);
        this.packageManager = this.context.getPackageManager();
    }

    /**
     * 设置包 名 列表
     * 
     * @param pkgNames
     */
    public void setPackageNames(List<String> pkgNames) {
        // The list is copied and its size fixed in totalCount, so later changes to the caller's
        // list cannot shift the indices StatsObserver walks.
        this.packageNames = pkgNames == null ? null
                : new ArrayList<String>(pkgNames);
        this.totalCount = this.packageNames == null ? 0 : this.packageNames.size();
        // Querying is enabled only when types contain 322, and only here, so scan() without a
        // prior setPackageNames call finishes at once with no results.
        this.canQuery = CleanScanner.containsCode(types, 322);
    }

    public void scan() {
        reset();

        if (!canQuery) {
            this.onFinish(isCancelled() ? 0 : 1);
            return;
        }

        currentIndex = 0;

        if (packageNames == null || packageNames.size() <= 0) {
            this.onFinish(isCancelled() ? 0 : 1);
            return;
        }

        // Only the first package is requested here. If this throws, no callback follows, so
        // onFinish is called here instead.
        try {
            packageManager.getPackageSizeInfo(packageNames.get(currentIndex),
                    statsObserver);
        } catch (Exception e) {
            this.onFinish(isCancelled() ? 0 : 1);
        }
    }

    @Override
    public void reset() {
        super.reset();
        this.finished = false;
    }

    @Override
    public void onFinish(int code) {
        // Set before super.onFinish, so anything it notifies already sees finished as true.
        this.finished = true;
        super.onFinish(code);
    }

    // 缓存大小（含外部缓存），API 17 及以上不超过 24K 的按 0 计
    long getCacheSize(PackageStats stats) {
        long size = stats.cacheSize;
        if (Build.VERSION.SDK_INT >= 16) {
            try {
                // Read by reflection. If the field is absent, only the internal cacheSize counts.
                size += PackageStats.class.getField("externalCacheSize")
                        .getLong(stats);
            } catch (Exception e) {
            }
        }
        // Example: 20480 bytes of cache on API 17+ becomes 0, so no result is emitted. The
        // 24576-byte limit is inclusive.
        if (size > 0 && Build.VERSION.SDK_INT >= 17
                && size <= 24 * 1024) {
            size = 0;
        }

        return size;
    }

    // 忽略特殊应用缓存
    boolean isSkipPackage(ScanResult2 sr) {
        // 52428800 = 50 * 1024 * 1024. Only listed packages at or above this size are marked with
        // level 1; smaller ones keep their level.
        if (sr.size < 52428800L) {
            return false;
        }
        for (String pkg : skipPackages) {
            if (sr.packageName.equals(pkg)) {
                sr.level = 1;
                return true;
            }
        }
        return false;
    }

}
