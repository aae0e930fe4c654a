/*
 * Holds the last scan's package list for ProcessClearManager. The setter and getter copy the list
 * under the object lock, so callers never hold the stored ArrayList, though the AppPackageInfo
 * objects inside it are shared.
 */
package com.qihoo360.mobilesafe.opti.dex;

import com.qihoo360.mobilesafe.opti.i.processclear.AppPackageInfo;

import java.util.ArrayList;

/**
 * 进程缓存，避免重复扫描
 * 提供同步读写，取消时清空
 */
class ProcessInfoCache {
    private ArrayList<AppPackageInfo> packages;
    final ProcessClearManager owner;

    ProcessInfoCache(ProcessClearManager manager) {
        owner = manager;
        packages = new ArrayList<AppPackageInfo>(0);
    }

    synchronized void setPackages(ArrayList<AppPackageInfo> updated) {
        packages = new ArrayList<AppPackageInfo>(updated);
    }

    synchronized ArrayList<AppPackageInfo> getPackages() {
        return new ArrayList<AppPackageInfo>(packages);
    }

    synchronized void clear() {
        packages.clear();
    }
}
