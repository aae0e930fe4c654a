/*
 * Reports cached video files larger than 10 MB as ScanResult2 items of type 35 through the
 * callback. A file qualifies when its cache directory name is in the list or VideoFileUtils
 * recognises its path as a video cache. collect is collectCacheFile without a parent path, and
 * both return whether a result was sent.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;

import java.util.ArrayList;

public class CacheVideoCollector {

    private final ScanCallback callback;

    private final ArrayList<String> cacheDirs;

    public CacheVideoCollector(Context context, ScanCallback cb) {
        this.callback = cb;

        this.cacheDirs = new ArrayList<String>();
        this.cacheDirs.add("360Video/360VideoCache");
    }

    public final synchronized boolean collect(boolean isSd, final ScanResultItem item,
            final String cacheName, String filePath) {
        return collectCacheFile(isSd, item, cacheName, filePath, null);
    }

    public final synchronized boolean collectCacheFile(boolean isSd, ScanResultItem item,
            String cacheName, String filePath, String extra) {
        boolean added = false;
        // The comparison is strict: a file of exactly 10485760 bytes is not reported.
        if (item.size > 10 * 1024 * 1024 // 缓存视频大于10M
                && (this.cacheDirs.contains(cacheName) || VideoFileUtils.isVideoCache(filePath))) {
            ScanResult2 sr = new ScanResult2();
            sr.path = filePath;
            sr.name = item.path;
            sr.size = item.size;
            sr.subType = VideoFileUtils.getFileType(item.path);
            sr.dirName = cacheName;
            sr.groupName = cacheName;
            // extra is the parent path and is null when called through collect.
            sr.parentPath = extra;

            sr.type = 35;

            callback.onResult(sr);
            added = true;
        }
        return added;
    }
}
