/*
 * Static front for PackageQuery: each method passes its arguments unchanged to the delegate and
 * returns the delegate's result.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class PackageQueryProxy {

    /**
     * Must be assigned before any proxy method runs, since every call dereferences it.
     */
    public static PackageQuery delegate = null;

    public final static List<ResolveInfo> queryIntentActivities(PackageManager packageManager, Intent intent,
            int flags) {
        return delegate.queryIntentActivities(packageManager, intent, flags);
    }

    /**
     * A NameNotFoundException thrown by the delegate reaches the caller unchanged.
     */
    public final static PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return delegate.getPackageInfo(packageManager, packageName, flags);
    }

    public final static List<ApplicationInfo> getInstalledApplications(PackageManager packageManager, int flags) {
        return delegate.getInstalledApplications(packageManager, flags);
    }
}
