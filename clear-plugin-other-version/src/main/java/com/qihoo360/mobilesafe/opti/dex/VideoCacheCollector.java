/*
 * Reports large files in video cache folders to the ItemCallback as ScanItems with resultType 35,
 * and returns whether a file was reported.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;

import java.util.ArrayList;

public class VideoCacheCollector {
    private final ArrayList<String> videoDirs;
    private final ItemCallback collector;

    public VideoCacheCollector(Context context, ItemCallback collector) {
        this.collector = collector;
        videoDirs = new ArrayList<>();
        // 视频缓存目录
        videoDirs.add("360Video/360VideoCache");
    }

    /**
     * Same as the five-argument form with no parent.
     */
    public final synchronized boolean collectVideo(boolean userTrash, TrashItem file, String baseDir, String relativePath) {
        return collectVideo(userTrash, file, baseDir, relativePath, null);
    }

    public final synchronized boolean collectVideo(boolean userTrash, TrashItem file, String baseDir, String relativePath, ScanItem parent) {
        boolean isVideo = false;
        // A file qualifies when it is larger than 10,485,760 bytes and either baseDir exactly
        // matches a listed folder, case included, or CacheClassifier accepts relativePath. For
        // example, a 12 MB file under "360Video/360VideoCache" is reported.
        if (file.size > 10 * 1024 * 1024
                && (videoDirs.contains(baseDir) || CacheClassifier.isCacheDir(relativePath))) {
            ScanItem item = new ScanItem();
            item.relativePath = relativePath;
            item.label = file.path;
            item.firstSeen = file.size;
            item.minAge = CacheClassifier.classify(file.path);
            item.description = baseDir;
            item.summary = baseDir;
            // With a parent, the item takes the parent's relativePath as its title and copies the
            // parent's level.
            if (parent != null) {
                item.title = parent.relativePath;
                item.level = parent.level;
            }
            item.resultType = 35;
            collector.onItem(item);
            isVideo = true;
        }
        return isVideo;
    }
}
