/*
 * Decides whether a downloaded APK should be installed over the running app. compareApkVersion
 * reads the archive's package info, checks that its package name matches the app's own, then
 * compares its versionCode with the installed one, and returns one of four int status codes. Debug
 * logging is controlled by a config flag read once when the class loads.
 */
package com.qihoo.appupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 验证apk是否可用
 *
 */
public final class ApkValidator {

    /**
     * Returned status codes, which callers compare against these constants.
     */
    public static final int UPGRADE_AVAILABLE = 0;
    public static final int ERROR = 1;
    public static final int UP_TO_DATE = 2;
    public static final int PACKAGE_MISMATCH = 3;

    private static final String LOG_TAG = "AndroidUtils";
    private static final boolean DEBUG = AppUpdateConfig.debug;

    /**
     * 比较版本
     * @param apkPath        下载到本地apk路径
     */
    public static int compareApkVersion(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        String localPackage = context.getPackageName();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(
                apkPath, 16384);

        // A null archive info means the file could not be parsed as a package, and that case ends
        // at ERROR.
        if (archiveInfo != null) {
            if (localPackage.equals(archiveInfo.packageName)) {
                try {
                    PackageInfo info = pm.getPackageInfo(localPackage, 0);
                    if (info != null) {
                        int localVersion = info.versionCode;
                        int downloadVersion = archiveInfo.versionCode;
                        // Only a strictly higher downloaded versionCode counts as an upgrade; for
                        // example, installed 5 and downloaded 5 gives UP_TO_DATE, as does
                        // downloaded 4.
                        if (localVersion < downloadVersion) {
                            if (DEBUG) Log.i(LOG_TAG, "New version name:" + archiveInfo.versionName);
                            return UPGRADE_AVAILABLE;
                        } else {
                            if (DEBUG) Log.w(LOG_TAG, "Current version is newer, no need to upgrade");
                            return UP_TO_DATE;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            } else {
                if (DEBUG) Log.w(LOG_TAG, "Package name mismatches");
                return PACKAGE_MISMATCH;
            }
        }
        // Also reached when the installed package lookup throws NameNotFoundException or returns
        // null.
        return ERROR;
    }

}
