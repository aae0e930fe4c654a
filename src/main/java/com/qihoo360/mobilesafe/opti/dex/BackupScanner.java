/*
 * Reports APK files found in backup directories as ScanResult2 items of type 34 through the
 * callback. scanDir takes each entry of ClearConfig's ignored-entries list under a root, scanApks
 * lists that directory through TrashDataReader and hands each .apk file to collectApk with its
 * root-relative directory name. collectApk parses the file, fills its install state, converts it,
 * then sets subType and level from the directory lists and any parent item. collectApk is
 * synchronized, so one thread at a time uses the shared reader.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.opti.i.plugins.ApkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupScanner {
    private static final String TAG = BackupScanner.class.getSimpleName();
    /**
     * Matched with contains against dir.toLowerCase(), so an entry only matches if it is
     * lowercase.
     */
    private final List<String> backupDirNames = new ArrayList<String>();
    private final List<String> appDirNames = new ArrayList<String>(3);

    private final ApkInfoReader apkInfoReader;

    private final Context context;
    private final PackageManager packageManager;
    private final ScanCallback callback;

    // 已知的应用备份目录
    private final String[] backupDirs = new String[] {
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
            "rootuninstaller/backup",
    };

    private final String[] appDirs = new String[] {
            "backup/apps",
    };

    /**
     * Copies both arrays into lists so that collectApk can test membership with List.contains.
     */
    public BackupScanner(Context context, ScanCallback cb, int codes) {
        this.context = context;
        this.callback = cb;
        packageManager = this.context.getPackageManager();

        for (String backupDir : backupDirs) {
            backupDirNames.add(backupDir);
        }
        for (String appDir : appDirs) {
            appDirNames.add(appDir);
        }

        apkInfoReader = new ApkInfoReader();
        if (apkInfoReader != null) {
            apkInfoReader.init();
        }
    }

    public void close() {
        if (apkInfoReader != null) {
            apkInfoReader.release();
        }
    }

    /**
     * dir is the directory relative to the scan root, such as "360/backup", or File.separator for
     * the root itself.
     */
    public synchronized final void collectApk(boolean isSd, final String dir,
            String filePath, ScanResult2 item) {
        ApkInfo info = null;

        if (apkInfoReader != null) {
            try {
                // A parse exception is swallowed and leaves info null, which the next step
                // handles.
                info = apkInfoReader.parse(filePath);
            } catch (Exception e) {
            }
        } else {
            info = ApkInfoUtils.parseApk(context, filePath);
        }

        // A file that cannot be parsed is still reported, with dataType 2 and only its path.
        if (info == null) {
            info = new ApkInfo();
            info.dataType = 2;
        }

        info.path = filePath;

        ApkInfoUtils.fillInstallState(packageManager, info);
        ScanResult2 sr = ApkInfoUtils.toScanResult(info);

        // subType 2 takes its name from the file name, e.g. "/sdcard/360/backup/a.apk" gives
        // "a.apk", and always gets level 2.
        if (sr.subType == 2) {
            if (TextUtils.isEmpty(sr.path)) {
                sr.name = "";
            } else {
                sr.name = (new File(sr.path)).getName();
            }
            sr.level = 2;
        } else if (appDirNames.contains(dir.toLowerCase())) {
            // 应用备份目录下的安装包
            if (sr.subType == 4) {
                // In an app backup directory, subType 4 keeps its type and gets level 2; any other
                // type becomes 6.
                sr.level = 2;
            } else {
                sr.subType = 6;
            }
        } else if (backupDirNames.contains(dir.toLowerCase())) {
            // 备份目录下的安装包
            sr.subType = 6;
        }

        sr.type = 34;

        sr.dirName = dir;

        // Runs only with a parent item. A parent with level 2 passes that level to the
        // child.
        if (item != null && sr.subType != 6) {
            if (sr != null && item.level == 2) {
                sr.level = 2;
            }
            if (sr.level != 2) // 已标记为 2 的不再处理
            {
                // A file that is not subType 4 and was modified in the last 24 hours becomes
                // subType 8 and keeps its level; otherwise it gets level 2.
                if (sr.subType != 4
                        && isModifiedToday(sr.path)) {
                    sr.subType = 8;
                } else if (sr.subType != 6) {
                    sr.level = 2;
                }
            }
        }

        if (item != null) {
            // Links the result to its parent only when a parent item was passed.
            sr.parentPath = item.path;
        }

        callback.onResult(sr);
    }

    // 文件存在且在最近 24 小时内修改过
    private boolean isModifiedToday(String path) {
        File file = new File(path);
        // 86400000 ms is 24 hours; the absolute value means a timestamp up to 24 hours in the
        // future also counts.
        return file.exists()
                && Math.abs(System.currentTimeMillis() - file.lastModified()) <= 86400000L;
    }

    public void scanDir(String workRoot, int rootLength) {
        List<String> dirs = ClearConfig.getInstance().getIgnoredEntries();
        // With no configured entries, nothing is scanned and the callback is never called.
        if (dirs == null || dirs.size() == 0) {
            return;
        }
        for (String dir : dirs) {
            // Example: workRoot "/sdcard", rootLength 7, entry "360/backup" gives
            // "/sdcard/360/backup", which scanApks trims back to "360/backup".
            String path = workRoot + File.separator + dir;
            scanApks(path, rootLength);
        }
    }

    private void scanApks(String dir, int rootLength) {
        long[] time = new long[1];
        List<ScanResultItem> list = TrashDataReader.queryItemsWithSize(dir,
                2000, time);
        // A null listing skips this directory without reporting anything.
        if (null == list) {
            return;
        }

        String tmp = dir.substring(rootLength);
        if (tmp.startsWith(File.separator)) {
            tmp = tmp.substring(1);
        }
        // When dir is the root itself, the trimmed name is empty and becomes File.separator.
        if (TextUtils.isEmpty(tmp)) {
            tmp = File.separator;
        }

        for (ScanResultItem item : list) {
            // The extension test ignores case, so "A.APK" passes.
            if (!item.path.toLowerCase().endsWith(".apk")) {
                continue;
            }
            // item.path is relative to dir.
            String filePath = dir + File.separator + item.path;
            // Only files named *.apk are collected, and always without a parent item.
            if (item.isFile()) {
                collectApk(false, tmp, filePath, null);
            }
        }
    }
}
