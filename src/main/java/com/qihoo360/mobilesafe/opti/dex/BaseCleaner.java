package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * state is 0 idle, 1 started, 2 finished or 3 cancelled.
 */
public abstract class BaseCleaner {
    protected Context context = null;
    protected ScanProgressListener progressListener = null;

    protected int state = 0;
    protected String tag;
    protected ScanContext scanContext = null;
    protected MoveClearFilter helper = null;

    public BaseCleaner(Context ctx) {
        context = ctx;
    }

    /**
     * Sets the scan context used to check and delete files under special mounts.
     *
     * @param scanContext scan context to be configured.
     */
    public void setScanContext(ScanContext scanContext) {
        this.scanContext = scanContext;
    }

    /**
     * Set the listener on clean progress changes.
     *
     * @param listener Listener on clean progress.
     */
    public void setProgressListener(ScanProgressListener listener) {
        progressListener = listener;
    }

    public void setFilter(MoveClearFilter f) {
        this.helper = f;
    }

    /**
     * Marks the job as started and notifies the listener.
     */
    public void start() {
        state = 1;

        if (progressListener != null) {
            progressListener.onStarted();
        }
    }

    /**
     * Notify the item being processed.
     *
     * @param pos the current progress
     * @param max the max count
     */
    public void notifyProgress(int pos, int max, ScanResult2 item) {
        if (progressListener != null) {
            progressListener.onItemFound(pos, max, item);
        }
    }

    /**
     * Marks the job as finished and passes the result to the listener.
     *
     * @param progress result code handed to the listener
     */
    public void notifyResult(int progress) {
        // Setting state 2 also clears a cancellation, so isCancelled() is false after this call.
        state = 2;

        if (progressListener != null) {
            progressListener.onProgress(progress);
        }
    }

    public void cancel() {
        state = 3;
    }

    public boolean isCancelled() {
        return (state == 3);
    }

    /**
     * Recursively deletes a path, skipping filtered children and honouring
     * media, apk, timestamp and mount rules.
     */
    public void cleanPath(String path, boolean deleteFolder, boolean ignoreMediaExt,
                          int level, boolean skipTmpDir, int category, boolean useTimestamp,
                          boolean checkModifyTime, long timestamp, long timeTh, String basePath,
                          List<String> filters) {
        // level starts at 0, so at most 11 directory levels are visited.
        if (level > 10 || TextUtils.isEmpty(path) || isCancelled())
            return;

        boolean underMount = false;
        // Mount handling is decided from basePath, not from path, and applies to the whole
        // subtree.
        if (basePath != null && scanContext != null)
            underMount = scanContext.isUnderMount(basePath);

        File node = new File(path);
        if (!node.exists()) {
            return;
        }

        if (node.isDirectory()) {
            // Children come from TrashDataReader, or from File.list when the native library is
            // absent (a link to a folder is not entered). A null result aborts, including the
            // deletion of this node.
            List<String> children = TrashDataReader.queryPaths(node.getAbsolutePath());
            if (children == null && !isLink(node)) {
                String[] names = node.list();
                children = names != null ? Arrays.asList(names) : null;
            }
            if (children == null)
                return;

            level += 1;
            for (String child : children) {
                if (isCancelled())
                    return;

                String name = node.getAbsolutePath() + File.separator + child;
                // filter
                boolean shouldFilter = false;
                if (filters != null) {
                    String lowerName = name.toLowerCase();
                    for (String filter : filters) {
                        // Filters must be lowercase absolute prefixes, because only the candidate
                        // name is lowercased.
                        if (lowerName.startsWith(filter)) {
                            shouldFilter = true;
                            break;
                        }
                    }
                }
                if (!shouldFilter) {
                    // Children are always called with deleteFolder true and skipTmpDir false,
                    // whatever the caller passed.
                    cleanPath(name, true, ignoreMediaExt, level, false, category, useTimestamp,
                            checkModifyTime, timestamp, timeTh, basePath, filters);
                }
            }

            level -= 1;
        }

        if (deleteFolder) {
            boolean shouldDelete = false;
            if (node.isDirectory()) {
                List<ScanResultItem> items = TrashDataReader
                        .queryItems(node.getAbsolutePath(), 10000);
                // Without the native library the folder is listed with java.io.File.
                if (items == null) {
                    items = AppScanner.listItems(node.getAbsolutePath(), 10000, null);
                }
                // A directory is deleted only when the query returns an empty list, not null.
                if (items != null && items.size() == 0) {
                    if (!skipTmpDir) {
                        shouldDelete = true;
                    }
                }
            } else {
                shouldDelete = true;
                if (!ignoreMediaExt) {
                    if (MediaTypes.isMediaFile(node))
                        shouldDelete = false;
                }

                // Categories 32, 321 and 323 keep .apk files.
                switch (category) {
                    case 32:
                    case 321:
                    case 323: {
                        if (node.getName().toLowerCase(Locale.US).endsWith(".apk"))
                            shouldDelete = false;
                        break;
                    }

                    default:
                        break;
                }

                if (shouldDelete && useTimestamp) {
                    // Example: timestamp now, timeTh one day, file modified two days ago gives
                    // timeSpan > timeTh, so upToDate is true. That file is kept when
                    // checkModifyTime is true and deleted when it is false.
                    long timeSpan = Math.abs(timestamp - node.lastModified());
                    boolean upToDate = timeSpan > timeTh;
                    if ((checkModifyTime && upToDate)
                            || (!checkModifyTime && !upToDate))
                        return;
                }
            }

            if (!shouldDelete)
                return;

            // Under a special mount, deletion goes through scanContext, because File.delete there
            // may not be permitted.
            if (underMount && scanContext != null) {
                scanContext.deleteFile(node);
            } else {
                node.delete();
            }
        }
    }

    static boolean isLink(File file) {
        try {
            File inCanonicalDir = new File(file.getParentFile().getCanonicalFile(), file.getName());
            return !inCanonicalDir.getCanonicalFile().equals(inCanonicalDir.getAbsoluteFile());
        } catch (IOException e) {
            return true;
        }
    }
}
