package com.qihoo360.mobilesafe.opti.dex;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * The PackageManager lookups the engine makes through ClearGlobals.provider, so that an
 * implementation (ClearFactory) can answer them, e.g. from a cache.
 */
public interface PackageQuery {
    List<ResolveInfo> queryIntentActivities(PackageManager packageManager, Intent intent, int flags);

    PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags)
            throws PackageManager.NameNotFoundException;

    List<ApplicationInfo> getInstalledApplications(PackageManager packageManager, int flags);
}
