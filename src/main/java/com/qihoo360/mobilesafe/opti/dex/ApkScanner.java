/*
 * Finds APK files on storage, either by passing given paths to a backup classifier or by searching
 * for the stored installer of each named installed package. scanApkFiles hands each .apk path to a
 * BackupScanner whose listener adapter holds the shared result list, then keeps the entries marked
 * selected. findInstalledApks reads each package's installed version from PackageManager and looks
 * for an APK with the same package and version name. It tries folders where earlier matches were
 * found, then known download folders under each root in the path map, then each root itself. The
 * database is closed and the parser released in a finally block whatever happens.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.opti.i.plugins.ApkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApkScanner {

    private static final String TAG = ApkScanner.class.getSimpleName();

    private final Context context;
    private final ApkCache apkCache;

    public ApkScanner(Context context) {
        this.context = context;
        this.apkCache = ApkCache.getInstance(context);
    }

    /**
     * Returns null for a null input, otherwise the selected results. Only paths whose absolute
     * form ends in ".apk" (case-sensitive) are passed on. The results are read from the list given
     * to the listener adapter, and the classifier is closed only after that read.
     */
    public List<File> scanApkFiles(List<File> paths) {
        if (paths == null) {
            return null;
        }

        List<ScanResult2> list = new ArrayList<ScanResult2>();
        BackupScanner classify = new BackupScanner(this.context, new ScanListenerAdapter(this, list), 2);
        FileRecord2 fileRecord = ApkInfoUtils.getFileRecord(this.context);

        for (File path : paths) {
            String fullPath = path.getAbsolutePath();
            if (fullPath.endsWith(".apk")) {
                String apkPath = ApkInfoUtils.getApkPath(fileRecord, fullPath);
                classify.collectApk(false, apkPath, fullPath, null);
            }
        }

        List<File> result = null;
        if (list != null) {
            result = new ArrayList<File>();
            for (ScanResult2 res : list) {
                if (res.selected) {
                    result.add(new File(res.path));
                }
            }
        }

        classify.close();
        return result;
    }

    /**
     * Iterates over a copy of the input, so the caller's list is not walked while files are
     * deleted. The outcome of each delete is ignored and the method returns 0 in every case.
     */
    public int deleteApks(List<ScanResult2> results) {
        if (results == null) {
            return 0;
        }

        List<ScanResult2> list = new ArrayList<ScanResult2>(results);
        for (ScanResult2 res : list) {
            new File(res.path).delete();
        }

        return 0;
    }

    /**
     * Packages whose version name cannot be read, such as ones that are not installed, are
     * skipped. An exception raised during the loop ends it, and the matches found so far are
     * returned.
     */
    public List<ScanResult2> findInstalledApks(List<String> packageNames) {
        HashMap<String, ArrayList<String>> pathMap = ApkInfoUtils.getPathMap(this.context);
        if (pathMap == null) {
            return null;
        }

        ApkInfoReader reader = new ApkInfoReader();
        if (reader != null) {
            reader.init();
        }

        List<ScanResult2> result = new ArrayList<ScanResult2>();
        TrashCacheDatabase db = null;
        try {
            db = new TrashCacheDatabase(this.context);

            List<String> dirNames = db.getDownloadFolderNames();
            // Starts empty and gains the parent folder of each match found under the download
            // folders. Later packages scan those folders first. For example, once one APK turns up
            // in /sdcard/Download, the next package is looked for there before any full search.
            List<String> dirs = new ArrayList<String>(1);

            for (String packageName : packageNames) {
                String versionName = getVersionName(packageName);
                if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(versionName)) {
                    continue;
                }

                ScanResult2 apkResult = null;
                // 扫描缓存路径
                for (String dir : dirs) {
                    // A keyLen of -1 turns off the cache check, and no exclude list is passed for
                    // these folders.
                    apkResult = scanDirForApk(new File(dir), 2, packageName, versionName, null, reader, -1);
                    if (apkResult != null) {
                        break;
                    }
                }

                if (apkResult == null) {
                    // 扫描下载目录
                    apkResult = findApkInDirs(packageName, versionName, dirNames, pathMap, reader);
                    if (apkResult != null) {
                        String apkDir = new File(apkResult.path).getParent();
                        if (apkDir != null) {
                            dirs.add(apkDir);
                        }
                    }
                }

                if (apkResult != null) {
                    result.add(apkResult);
                }

                // Runs for every package that passes the version check, whether or not an APK was
                // found.
                new SpeedFileManager(context).updateSpeedEntry(db, packageName);
            }
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
            if (reader != null) {
                reader.release();
            }
        }

        return result;
    }

    /**
     * Returns null when there are no folder names. Roots that do not exist on disk are skipped.
     * Each root passes its path-map value as the directories to exclude.
     */
    private ScanResult2 findApkInDirs(String packageName, String versionName, List<String> dirNames,
            HashMap<String, ArrayList<String>> pathMap, ApkInfoReader apkReader) {
        if (dirNames == null) {
            return null;
        }

        for (Map.Entry<String, ArrayList<String>> entry : pathMap.entrySet()) {
            ScanResult2 apkResult;
            String pathKey = entry.getKey();
            int keyLen = pathKey.length();

            if (!(new File(pathKey)).exists()) {
                continue;
            }

            List<String> paths = (List<String>) entry.getValue();

            for (String dirName : dirNames) {
                // Joins the root and folder name, e.g. "/sdcard" and "Download" give
                // "/sdcard/Download". The result is scanned from depth 2, so its subfolders are
                // covered too.
                String path = pathKey + File.separator + dirName;
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }

                apkResult = scanDirForApk(file, 2, packageName, versionName, paths, apkReader, keyLen);
                if (apkResult != null) {
                    return apkResult;
                }
            }

            // Starting at depth 3, only the root's direct entries are checked, because each
            // subfolder call starts at depth 4 and returns at once.
            apkResult = scanDirForApk(new File(pathKey), 3, packageName, versionName, paths, apkReader, keyLen);
            if (apkResult != null) {
                return apkResult;
            }
        }

        return null;
    }

    /**
     * Returns a matching APK found among this directory's entries or below, otherwise null. Depth
     * rises by one per level, and anything past 3 is not scanned, so a start depth of 2 covers two
     * levels and 3 covers one. Each listing is capped at 2000 entries. A keyLen of -1 turns off
     * the cache check.
     */
    private ScanResult2 scanDirForApk(File dir, int depth, String packageName, String versionName,
            List<String> excludeDirs, ApkInfoReader apkReader, int keyLen) {
        ScanResult2 res = null;
        if (depth > 3) {
            return res;
        }

        List<ScanResultItem> items = TrashDataReader.queryItems(dir.getAbsolutePath(), 2000);
        if (items == null) {
            return res;
        }

        // The cache check runs after the listing query. On a hit, the whole subtree is skipped.
        // The key comes from the directory path and the root length passed in.
        if (keyLen > 0) {
            String key = PathUtils.getPathKey(dir.getAbsolutePath(), keyLen);
            if (this.apkCache.isCached(key)) {
                return null;
            }
        }


        for (ScanResultItem item : items) {
            String itemPath = dir.getAbsolutePath() + File.separator + item.path;
            if (item.isFile()) {
                if (item.path.endsWith(".apk")) {
                    ApkInfo apkInfo = null;
                    if (apkReader != null) {
                        try {
                            apkInfo = apkReader.parse(itemPath);
                        } catch (Exception e) {
                        }
                    } else {
                        apkInfo = ApkInfoUtils.parseApk(context, itemPath);
                    }
                    // Any .apk that parses is turned into a result. A result whose package or
                    // version name differs is not returned, and scanning carries on.
                    res = ApkInfoUtils.toScanResult(apkInfo);
                    if (res != null) {
                        if (packageName.equals(res.packageName) && versionName.equals(res.versionName)) {
                            // 找到所需要的安装包
                            return res;
                        }
                    }
                }
            } else if (item.isDirectory()) {
                final File subFile = new File(itemPath);
                // Subfolders that match the exclude list are not descended into.
                if (excludeDirs != null && FileStore.containsPath(excludeDirs, itemPath)) {
                    continue;
                }

                if (depth == 0 && ".tmfs".equals(subFile.getName())) {
                    continue;
                }

                ScanResult2 sub = scanDirForApk(subFile, depth + 1, packageName, versionName, excludeDirs, apkReader, keyLen);
                if (sub != null) {
                    return sub;
                }
            }
        }

        return null;
    }

    /**
     * Returns null when the package is unknown or any other lookup error occurs. Callers treat
     * null as a reason to skip the package.
     */
    private String getVersionName(String packageName) {
        try {
            PackageManager pm = this.context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
        } catch (Exception e) {
        }

        return null;
    }

}
