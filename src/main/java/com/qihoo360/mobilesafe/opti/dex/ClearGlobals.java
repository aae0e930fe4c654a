/*
 * Static entry points for the engine's package lookups. Each method reads provider once into a
 * local, then either delegates to it or, when it is null, calls the PackageManager directly.
 * Exceptions from either path reach the caller unchanged.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * The engine's package lookups. Entry.getModule sets provider (a ClearFactory); until then, e.g.
 * for engine classes created without the entry, the PackageManager is asked directly.
 */
public class ClearGlobals {

    /**
     * Null means every lookup goes straight to the PackageManager; no caching happens.
     */
    public static PackageQuery provider = null;

    public static List<ResolveInfo> queryIntentActivities(PackageManager packageManager, Intent intent, int flags) {
        // Read once, so a concurrent change of provider cannot turn the null check and the call
        // into different objects.
        PackageQuery query = provider;
        if (query == null) {
            return packageManager.queryIntentActivities(intent, flags);
        }
        return query.queryIntentActivities(packageManager, intent, flags);
    }

    public static PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        PackageQuery query = provider;
        if (query == null) {
            return packageManager.getPackageInfo(packageName, flags);
        }
        return query.getPackageInfo(packageManager, packageName, flags);
    }

    public static List<ApplicationInfo> getInstalledApplications(PackageManager packageManager, int flags) {
        PackageQuery query = provider;
        if (query == null) {
            return packageManager.getInstalledApplications(flags);
        }
        return query.getInstalledApplications(packageManager, flags);
    }
}
