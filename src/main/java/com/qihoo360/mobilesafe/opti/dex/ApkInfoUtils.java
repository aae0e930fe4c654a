package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.opti.i.plugins.ApkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * APK file and installed-package helpers of the scanners: parsing APK files, comparing them with
 * the installed version, turning them into results, and the storage roots they are looked for in.
 */
public class ApkInfoUtils {

    /** ApkInfo.dataType / ScanResult2.subType of an APK file whose package is not installed. */
    public static final int APK_NOT_INSTALLED = 1;
    /** The APK file could not be parsed. */
    public static final int APK_BROKEN = 2;
    /** The APK file is a newer version than the installed one. */
    public static final int APK_NEWER = 3;
    /** The same version is installed. */
    public static final int APK_INSTALLED = 4;
    /** The APK file is an older version than the installed one. */
    public static final int APK_OLDER = 5;

    /**
     * The string resource of that name in the context's package, or the default when there is
     * none.
     */
    public static String getString(Context context, String name, String defValue) {
        try {
            Resources res = context.getResources();
            int id = res.getIdentifier(name, "string", context.getPackageName());
            if (id != 0) {
                return res.getString(id);
            }
        } catch (Exception e) {
        }
        return defValue;
    }

    /** Names of all installed packages; null when the package manager can't be asked. */
    public static List<String> getPackageNames(Context context) {
        try {
            List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
            List<String> names = new ArrayList<String>(apps.size());
            for (ApplicationInfo app : apps) {
                names.add(app.packageName);
            }
            return names;
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads an APK file through the package manager; null when it can't be parsed. */
    public static ApkInfo parseApk(Context context, String path) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageArchiveInfo(path, 0);
            if (pi == null || TextUtils.isEmpty(pi.packageName)) {
                return null;
            }
            ApkInfo info = new ApkInfo();
            info.path = path;
            info.packageName = pi.packageName;
            info.versionName = pi.versionName;
            info.versionCode = pi.versionCode;
            ApplicationInfo ai = pi.applicationInfo;
            if (ai != null) {
                // the label is loaded from the archive's own resources
                ai.sourceDir = path;
                ai.publicSourceDir = path;
                CharSequence label = ai.loadLabel(pm);
                if (label != null && !label.toString().equals(pi.packageName)) {
                    info.label = label.toString();
                }
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets dataType from the installed version of the APK's package: not installed, newer, same
     * or older. An APK without a package name is marked broken.
     */
    public static void fillInstallState(PackageManager packageManager, ApkInfo info) {
        if (info == null || info.dataType == APK_BROKEN) {
            return;
        }
        if (TextUtils.isEmpty(info.packageName)) {
            info.dataType = APK_BROKEN;
            return;
        }
        PackageInfo installed = null;
        try {
            installed = packageManager.getPackageInfo(info.packageName, 0);
        } catch (Exception e) {
        }
        if (installed == null) {
            info.dataType = APK_NOT_INSTALLED;
        } else if (info.versionCode > installed.versionCode) {
            info.dataType = APK_NEWER;
        } else if (info.versionCode == installed.versionCode) {
            info.dataType = APK_INSTALLED;
        } else {
            info.dataType = APK_OLDER;
        }
    }

    /**
     * The result (type 34) of one APK file: subType is the install state; files of a version
     * already installed, or older, start out selected (level 2). Null for null.
     */
    public static ScanResult2 toScanResult(ApkInfo info) {
        if (info == null) {
            return null;
        }
        ScanResult2 sr = new ScanResult2();
        sr.type = 34;
        sr.path = info.path;
        sr.packageName = info.packageName;
        sr.versionName = info.versionName;
        sr.subType = info.dataType;
        if (!TextUtils.isEmpty(info.label)) {
            sr.name = info.label;
        } else if (!TextUtils.isEmpty(info.path)) {
            sr.name = new File(info.path).getName();
        }
        if (!TextUtils.isEmpty(info.path)) {
            File file = new File(info.path);
            sr.size = file.length();
            sr.isFile = file.isFile();
        }
        sr.level = (info.dataType == APK_INSTALLED || info.dataType == APK_OLDER) ? 2 : 1;
        return sr;
    }

    /**
     * The primary storage root as a record: path is the root, name its last path part. Used with
     * getApkPath.
     */
    public static FileRecord2 getFileRecord(Context context) {
        File root = Environment.getExternalStorageDirectory();
        if (root == null) {
            return null;
        }
        FileRecord2 record = new FileRecord2();
        record.path = root.getAbsolutePath();
        record.name = root.getName();
        return record;
    }

    /**
     * The directory of an APK file relative to the record's root ("360/backup" for
     * "/sdcard/360/backup/a.apk"); the separator for a file in the root itself; the absolute
     * directory for a file outside the root.
     */
    public static String getApkPath(FileRecord2 record, String fullPath) {
        String dir = new File(fullPath).getParent();
        if (dir == null) {
            return File.separator;
        }
        if (record != null && !TextUtils.isEmpty(record.path)) {
            String root = record.path;
            if (root.endsWith(File.separator)) {
                root = root.substring(0, root.length() - 1);
            }
            if (dir.equals(root)) {
                return File.separator;
            }
            if (dir.startsWith(root + File.separator)) {
                return dir.substring(root.length() + 1);
            }
        }
        return dir;
    }

    /**
     * Each storage root mapped to the other roots mounted inside it, which a scan of that root
     * must skip. Null when no root is found.
     */
    public static HashMap<String, ArrayList<String>> getPathMap(Context context) {
        ArrayList<String> roots = CryptoIo.getStoragePaths(context);
        if (roots == null || roots.size() == 0) {
            return null;
        }
        HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
        for (String root : roots) {
            ArrayList<String> nested = new ArrayList<String>();
            for (String other : roots) {
                if (!other.equals(root) && other.startsWith(root + File.separator)) {
                    nested.add(other);
                }
            }
            map.put(root, nested);
        }
        return map;
    }
}
