/*
 * Caches two PackageManager lookups: package infos are keyed by package name and flags, and there
 * is one installed-applications list for the last flags used. queryIntentActivities is passed
 * straight through. create registers a PackageChangeReceiver for the package add, change, replace
 * and remove broadcasts. onPackageChanged and removePackage drop entries under the object lock. A
 * generation counter, bumped on each drop, stops a lookup that straddled a drop from storing its
 * result. The PackageManager calls run outside the lock.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The engine's package lookups, answered from a cache: package infos and the list of installed
 * applications are kept until a package is added, changed or removed (PackageChangeReceiver).
 */
public class ClearFactory implements PackageQuery {

    /**
     * Keys are "name|flags", e.g. "a.b|0"; the same package asked with other flags is a separate
     * entry.
     */
    private final Map<String, PackageInfo> packageInfos = new HashMap<String, PackageInfo>();
    private List<ApplicationInfo> installedApplications;
    /**
     * Flags of the cached list; a call with different flags misses and replaces it on success.
     */
    private int installedFlags;
    /**
     * Incremented by dropPackageInfos, read under the lock by both lookups.
     */
    private int generation;

    private ClearFactory() {
    }

    /**
     * A new cache that follows the package broadcasts the context receives.
     */
    public static ClearFactory create(Context context) {
        ClearFactory factory = new ClearFactory();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(new PackageChangeReceiver(factory), filter);
        return factory;
    }

    @Override
    public List<ResolveInfo> queryIntentActivities(PackageManager packageManager, Intent intent, int flags) {
        return packageManager.queryIntentActivities(intent, flags);
    }

    @Override
    public PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        // The "|" separator lets dropPackageInfos match by prefix: dropping "a.b" removes "a.b|0"
        // but not "a.bc|0".
        String key = packageName + "|" + flags;
        int seen;
        synchronized (this) {
            PackageInfo info = packageInfos.get(key);
            if (info != null) {
                return info;
            }
            // Snapshot of the generation before the unlocked lookup.
            seen = generation;
        }
        // Outside the lock, so a slow binder call blocks no other caller; NameNotFoundException
        // propagates and nothing is cached.
        PackageInfo info = packageManager.getPackageInfo(packageName, flags);
        synchronized (this) {
            // If a drop happened meanwhile, the info may predate it: it is returned but not
            // stored.
            if (seen == generation) {
                packageInfos.put(key, info);
            }
        }
        return info;
    }

    @Override
    public List<ApplicationInfo> getInstalledApplications(PackageManager packageManager, int flags) {
        int seen;
        synchronized (this) {
            if (installedApplications != null && installedFlags == flags) {
                // A copy, so callers cannot change the cached list.
                return new ArrayList<ApplicationInfo>(installedApplications);
            }
            seen = generation;
        }
        List<ApplicationInfo> list = packageManager.getInstalledApplications(flags);
        // A null result is neither cached nor copied.
        if (list == null) {
            return null;
        }
        synchronized (this) {
            if (seen == generation) {
                // Stored as a copy because the fetched list itself is handed to the caller.
                installedApplications = new ArrayList<ApplicationInfo>(list);
                installedFlags = flags;
            }
        }
        return list;
    }

    /**
     * A package was added, changed or replaced: its infos and the installed list are read again.
     */
    synchronized void onPackageChanged(String packageName) {
        dropPackageInfos(packageName);
        // The whole list is cleared because the changed package's entry cannot be patched from the
        // name alone.
        installedApplications = null;
    }

    /**
     * A package was removed: it leaves the cache and the installed list.
     */
    synchronized void removePackage(String packageName) {
        dropPackageInfos(packageName);
        // Unlike a change, a removal edits the cached list in place, so it stays valid for the
        // same flags.
        if (installedApplications != null) {
            Iterator<ApplicationInfo> it = installedApplications.iterator();
            while (it.hasNext()) {
                if (packageName.equals(it.next().packageName)) {
                    it.remove();
                }
            }
        }
    }

    private void dropPackageInfos(String packageName) {
        // Bumped even when no key matches, so any in-flight lookup of any package is discarded,
        // not only this package's.
        generation++;
        String prefix = packageName + "|";
        Iterator<String> it = packageInfos.keySet().iterator();
        while (it.hasNext()) {
            if (it.next().startsWith(prefix)) {
                it.remove();
            }
        }
    }
}
