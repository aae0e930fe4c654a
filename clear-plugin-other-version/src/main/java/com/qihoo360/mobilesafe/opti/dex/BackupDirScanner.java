/*
 * Finds APK files under backup folders and reports each one to the ItemCallback as a ScanItem.
 * scanBackupRoots joins each directory from CleanRuleManager's getIgnoredDirs onto a root.
 * scanDirectory lists that directory through TrashDatabase and hands each regular .apk file to
 * addApk. addApk reads the package info, converts it with ApkInfoUtils and sets minAge and level
 * by folder and file age. The ApkInfoReader opened in the constructor stays open until close() is
 * called.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.opti.i.plugins.ApkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupDirScanner {
    private static final String TAG = BackupDirScanner.class.getSimpleName();

    private final List<String> backupDirs = new ArrayList<>();
    private final List<String> appBackupDirs = new ArrayList<String>(3);
    private final ItemCallback collector;
    private final PackageManager packageManager;
    private final Context context;

    private final ApkInfoReader apkInfoReader;

    //APK备份存放的目录
    private final String[] backupDirNames = {
            "360/backup",
            "titaniumbackup",
            "yybackup/backup_datas",
            "app_backup_restore",
            "gobackup/allbackup/newbackup",
            "360backup/app",
            "appsaver",
            "dsmbackups/app",
            "jsbackup/apk",
            "systemupdate/appbackup",
            "hiapk_market/backup",
            "droidbackup/appsbackup",
            "androidoptimizer/systembackup",
            "360/systemapp",
            "rootuninstaller/backup"
    };

    //管家应用软件备份
    private final String[] appBackupDirNames = {
            "backup/apps"
    };

    public BackupDirScanner(Context context, ItemCallback collector, int maxHistorySelected) {
        this.context = context;
        this.collector = collector;

        packageManager = this.context.getPackageManager();

        for (String name : backupDirNames) {
            backupDirs.add(name);
        }

        for (String name : appBackupDirNames) {
            appBackupDirs.add(name);
        }

        apkInfoReader = new ApkInfoReader();
        if (apkInfoReader != null) {
            apkInfoReader.open();
        }
    }

    public void close() {
        if (apkInfoReader != null) {
            apkInfoReader.close();
        }
    }

    /**
     * Synchronized, so concurrent callers report items one at a time. dirName is the folder path
     * relative to the scanned root, compared lower-cased with the two lists above.
     */
    public final synchronized void addApk(boolean userTrash, String dirName, String apkFile, ScanItem parent) {
        ApkInfo info = null;
        if (apkInfoReader != null) {
            // A read failure is swallowed and leaves info null, so the placeholder below is used.
            try {
                info = apkInfoReader.readApkInfo(apkFile);
            } catch (Exception e) {

            }
        } else {
            info = ApkInfoUtils.getApkInfo(context, apkFile);
        }
        // Unreadable files are still reported, as an ApkInfo with dataType 2 that holds only the
        // path.
        if (info == null) {
            info = new ApkInfo();
            info.dataType = 2;
        }
        info.path = apkFile;

        ApkInfoUtils.fillApkInfo(packageManager, info);

        ScanItem item = ApkInfoUtils.toScanItem(info);
        // Only the first matching branch applies. minAge 2 takes the file name as its label and
        // gets level 2. In appBackupDirs, minAge 4 becomes level 2 and anything else becomes
        // minAge 6. In backupDirs the item becomes minAge 6.
        if (item.minAge == 2) {
            //文件名作为名称
            if (TextUtils.isEmpty(item.relativePath)) {
                item.label = "";
            } else {
                item.label = new File(item.relativePath).getName();
            }
            item.level = 2;
        } else if (appBackupDirs.contains(dirName.toLowerCase())) {
            //只要是管家下的就是备份
            if (item.minAge == 4) {
                //两个都满足了，可安全删除了
                item.level = 2;
            } else {
                item.minAge = 6;
            }
        } else if (backupDirs.contains(dirName.toLowerCase())) {
            item.minAge = 6;
        }

        item.resultType = 34;
        item.description = dirName;
        // Items at minAge 6 skip this block. For the rest, a parent at level 2 passes that level
        // on. Otherwise, if the item is not yet level 2, a file changed within the last day
        // becomes minAge 8 unless it is minAge 4, and every other item becomes level 2.
        if (parent != null && item.minAge != 6) {
            // 只有不是备份文件才更新
            if (item != null && parent.level == 2) {
                item.level = 2;
            }

            if (item.level != 2) {
                // 最近一天被修改过的文件
                if ((item.minAge != 4)
                        && isRecent(item.relativePath)) {
                    item.minAge = 8;
                } else if (item.minAge != 6) {
                    item.level = 2;
                }
            }
        }
        if (parent != null) {
            item.title = parent.relativePath;
        }


        collector.onItem(item);
    }

    /**
     * Compares in either direction, so a modified time up to 86,400,000 ms (one day) ahead of now
     * also counts. A missing file is never recent.
     */
    private boolean isRecent(String path) {
        File file = new File(path);
        if (file.exists()) {
            long delta = Math.abs(System.currentTimeMillis() - file.lastModified());
            return delta <= 1 * 86400 * 1000;
        } else {
            return false;
        }
    }

    public void scanBackupRoots(String block, int prefixLen) {
        List<String> dirs = CleanRuleManager.getInstance().getIgnoredDirs();
        if (dirs == null || dirs.size() == 0) {
            return;
        }


        for (String name : dirs) {
            String path = block + java.io.File.separator + name;

            scanDirectory(path, prefixLen);
        }
    }

    private void scanDirectory(String dir, int prefixLen) {
        long[] total = new long[1];

        // Asks for at most 2000 entries. total is a one-element array the query can write into.
        List<TrashItem> list = TrashDatabase.queryTrashItems(dir, 2000, total);

        if (list != null) {
            // Example: prefixLen 7 for root "/sdcard" and dir "/sdcard/360/backup" gives
            // "/360/backup", then "360/backup" once the separator is dropped, which matches
            // backupDirs. If nothing is left after the prefix, the separator alone is used.
            String relativePath = dir.substring(prefixLen);
            if (relativePath.startsWith(java.io.File.separator)) {
                relativePath = relativePath.substring(1);
            }

            if (TextUtils.isEmpty(relativePath)) {
                relativePath = java.io.File.separator;
            }

            for (TrashItem file : list) {
                // The extension test ignores case. file.path is joined onto dir, and isFile()
                // skips directories. No parent is passed.
                if (file.path.toLowerCase().endsWith(".apk")) {
                    String apkFile = dir + java.io.File.separator + file.path;
                    if (file.isFile()) {
                        addApk(false, relativePath, apkFile, null);
                    }
                }
            }
        }
    }


}
