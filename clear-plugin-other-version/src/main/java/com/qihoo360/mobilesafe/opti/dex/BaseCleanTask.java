/*
 * Base for cleaning tasks. It holds the context, a task callback, a scan callback and a state
 * code, and walks a path tree deleting what it finds. notifyStart, notifyProgress and cancel set
 * the state, and scanPath polls it so that a cancel stops the walk between entries. scanPath lists
 * a directory's entries through TrashDatabase.queryTrashPaths and recurses into those not
 * excluded. It then deletes the file or the emptied directory, or hands it to the scan callback's
 * handleDelete when that callback keeps the root directory.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public abstract class BaseCleanTask {
    protected Context context;
    protected TaskCallback callback;
    protected TempDirCleaner cleaner = null;
    protected ScanCallback scanCallback = null;

    protected String tag;
    /**
     * The state is 0 before a start, 1 after notifyStart, 2 after notifyProgress and 3 after
     * cancel. Only 3 counts as cancelled, so a later notifyStart or notifyProgress clears a
     * cancel.
     */
    protected int state = 0;

    public BaseCleanTask(Context context) {
        this.context = context;
    }

    public void setScanCallback(ScanCallback callback) {
        scanCallback = callback;
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public void setCleaner(TempDirCleaner cleaner) {
        this.cleaner = cleaner;
    }

    public void notifyStart() {
        state = 1;
        if (callback != null)
            callback.onStart();
    }

    public void notifyResult(int id, int count, ScanItem item)
    {
        if (callback != null)
            callback.onResult(id, count, item);
    }

    public void notifyProgress(int progress)
    {
        state = 2;
        if (callback != null)
            callback.onProgress(progress);
    }

    public void cancel()
    {
        state = 3;
    }

    public boolean isCancelled()
    {
        return state == 3;
    }

    /**
     * Recursive delete. depth counts the levels below the first call and ends the walk past 10.
     * excludes holds lowercase path prefixes to skip. dir is the storage root; the scan callback's
     * keep answer for it decides whether deletions go through handleDelete or File.delete.
     */
    public void scanPath(String path, boolean delete, boolean scanHiddenFiles, int depth, boolean delEmptyDir, int scanResultType, boolean useDateThreshold, boolean isDateSmallerBegin, long begin, long dateThreshold, String dir, List<String> excludes) {
        if (depth > 10)
            return;
        if (TextUtils.isEmpty(path))
            return;
        if (isCancelled()) {
            return;
        }
        // This is worked out once per call, so every entry under the same dir takes the same
        // route. A null dir or no scan callback means a plain File.delete.
        boolean firstClean = (dir != null) && (scanCallback != null) && (scanCallback.shouldKeep(dir));

        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            // Children come from TrashDatabase rather than from File.list. A null list ends the
            // call, so the directory itself is not deleted either.
            List<String> files = TrashDatabase.queryTrashPaths(file.getAbsolutePath());
            if (files == null) {
                return;
            }

            for (String fitleName : files) {
                if (isCancelled()) {
                    return;
                }
                String filePath = file.getAbsolutePath() + File.separator + fitleName;
                boolean ignore = false;
                if (excludes != null) {
                    // Matching uses the lowercased path, so exclude prefixes must be lowercase to
                    // match. A prefix counts only on a whole path segment: with exclude
                    // "/sdcard/a", both "/sdcard/a" and "/sdcard/a/b" are skipped, but
                    // "/sdcard/ab" passes because it does not start with "/sdcard/a/".
                    String absolutePath = filePath.toLowerCase();
                    for (String exclude : excludes) {
                        if (absolutePath.startsWith(exclude)) {
                            ignore = true;
                            if (absolutePath.length() > exclude.length()) {
                                String e = exclude + File.separator;
                                ignore = absolutePath.startsWith(e);
                            }
                            break;
                        }
                    }

                }

                // Recursive calls always pass delete as true and delEmptyDir as false, so only the
                // top call's values of these two flags vary.
                if (!ignore)
                    scanPath(filePath, true, scanHiddenFiles, depth + 1, false, scanResultType, useDateThreshold, isDateSmallerBegin, begin, dateThreshold, dir, excludes);
            }
        }

        if (delete)
            if (file.isDirectory()) {
                // A directory is removed only when this query returns a non-null empty list and
                // delEmptyDir is false. A null or non-empty result leaves the directory in place.
                List items = TrashDatabase.queryTrashItems(file.getAbsolutePath(), 10000);
                if ((items != null) && (items.size() == 0) && 
                        (!delEmptyDir)) {
                    if (firstClean) {
                        scanCallback.handleDelete(file);
                    } else {
                        file.delete();
                    }
                }

            }
            else {
                // Hidden files and links are left alone unless scanHiddenFiles is set.
                if ((!scanHiddenFiles) && (CacheClassifier.isHiddenOrLink(file)))
                {
                    return;
                }

                boolean out = false;
                // For result types 321, 32 and 323, files ending in ".apk" in any letter case are
                // not deleted here.
                if (((scanResultType == 321) || (scanResultType == 32) || (scanResultType == 323)) && 
                        (file.getName().toLowerCase(Locale.US).endsWith(".apk"))) {
                    out = true;
                }

                if (out) {
                    return;
                }

                if (useDateThreshold) {
                    // smaller is true when the file's modification time lies more than
                    // dateThreshold away from begin. Example: begin 1000, lastModified 400 and
                    // threshold 500 give 600 > 500, so smaller is true. With isDateSmallerBegin
                    // the file is then left alone; without it the file is deleted.
                    boolean smaller = Math.abs(begin - file.lastModified()) > dateThreshold;
                    if ((isDateSmallerBegin) && (smaller)) {
                        return;
                    }
                    if ((!isDateSmallerBegin) && (!smaller)) {
                        return;
                    }
                }
                if (firstClean) {
                    scanCallback.handleDelete(file);
                } else
                    file.delete();
            }
    }
}
