/*
 * Scans and cleans trash. scan looks up database entries for each path and attaches child items.
 * It then filters the items through the exclusion lists, merges them, labels them and marks which
 * ones clean should walk. clean takes those items and deletes each marked item or child under
 * every configured storage directory through scanPath. It then deletes the collected exclude
 * entries and reports progress. The results, dirs and scanCallback state is shared between the two
 * passes and the inherited scanPath.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TrashCleanTask extends BaseCleanTask {
    private List<ScanItem> results;
    /**
     * Storage root directories from ConfigUtil.loadDirs, reloaded by both scan and clean.
     */
    private ArrayList<String> dirs;
    private List<String> rootPaths = null;

    public TrashCleanTask(Context context) {
        super(context);
        tag = TrashCleanTask.class.getSimpleName();
        CleanRuleManager.getInstance().init(this.context);
    }

    /**
     * Returns the previous results, which may be null, when paths is empty or no dirs are
     * configured. It returns null if any step inside the database block throws.
     */
    public List<ScanItem> scan(List<String> paths) {
        if ((paths == null) || (paths.size() <= 0)) {
            return results;
        }
        dirs = ConfigUtil.loadDirs(context);
        if (dirs == null) {
            return results;
        }
        results = new ArrayList<ScanItem>();
        // One-element holder so that queryMatchingItems can set one label for the whole scan. The
        // first non-empty value wins across all paths.
        String[] sLabel = new String[] {
            ""
        };
        TrashDatabase2 db = null;
        try {
            db = new TrashDatabase2(context);
            ScanOptions options = new ScanOptions(context);
            rootPaths = ApkInfoUtils.getPaths(context);
            options.paths = rootPaths;
            ExclusionListManager eMgr = ExclusionListManager.getInstance(context);
            for (String path : paths) {
                List<ScanItem> items = queryMatchingItems(path, db, sLabel);
                if (items != null) {
                    for (ScanItem item : items) {
                        String rootPath = item.relativePath.toLowerCase();
                        // Result type 33 is also the type clean passes to scanPath for these
                        // items.
                        item.resultType = 33;
                        List<ScanItem> children = db.scanChildrenLite(item, path, dirs, options);
                        CacheScanner.collectChildren(dirs, options, item, path, rootPath, children, db);
                        if (children != null) {
                            for (ScanItem child : children) {
                                child.resultType = 33;
                            }
                            // Children are replaced only when scanChildrenLite returned a list.
                            // Otherwise the children set by collectChildren stay.
                            item.children = db.addOtherItem(item, dirs, children);
                        }
                    }
                    List<ScanItem> resultItems = new ArrayList<ScanItem>();
                    if (items != null) {
                        for (ScanItem item : items) {
                            item = CacheScanner.filterExcluded(eMgr, item);
                            if (item != null) {
                                resultItems.add(item);
                            }
                        }
                    }

                    // Only the items that survive the exclusion filter are passed to
                    // scanInThreadPool and added to the results.
                    new CacheScanner(context).scanInThreadPool(dirs, resultItems);
                    results.addAll(resultItems);
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        // Merging happens after the database is closed, across the items of every path.
        results = new TrashScanner(context).mergeTrashItems((ArrayList<ScanItem>) results);
        for (ScanItem result : results) {
            result.label = sLabel[0];
        }
        ExclusionListManager exclusions = ExclusionListManager.getInstance(context);
        exclusions.initLists();
        if ((results != null) && (results.size() > 0)) {
            // The loop walks backwards so that removing index j or k does not shift entries not
            // yet visited.
            for (int j = results.size() - 1; j >= 0; j--) {
                ScanItem parent = (ScanItem)results.get(j);
                if (parent.children != null) {
                    for (int k = parent.children.size() - 1; k >= 0; k--) {
                        ScanItem c = (ScanItem)parent.children.get(k);
                        if (exclusions.containsEntry(c)) {
                            parent.children.remove(k);
                        } else {
                            // Only level-2 entries get skipRecursive set to true, and clean walks
                            // only entries marked true.
                            c.skipRecursive = (c.level == 2);
                        }
                    }

                    if (parent.children.size() == 0) {
                        // A parent whose children were all excluded is dropped, even if the parent
                        // itself is not excluded.
                        results.remove(j);
                    }
                } else if (exclusions.containsEntry(parent)) {
                    results.remove(j);
                } else {
                    parent.skipRecursive = (parent.level == 2);
                }
            }
        }
        return results;
    }

    /**
     * Returns the database matches for one path after filtering, and fills sLabel when it is still
     * empty. Any exception is swallowed. The method then returns what items holds at that moment:
     * an empty list if scanByKey threw, or a partly filtered list.
     */
    private List<ScanItem> queryMatchingItems(String path, TrashDatabase2 db, String[] sLabel) {
        List<ScanItem> items = new ArrayList<ScanItem>();
        if (db != null) {
            try {
                String label = "";
                items = db.scanByKey(path);
                if (items != null) {
                    for (int i = items.size() - 1; i >= 0; i--) {
                        ScanItem item = (ScanItem)items.get(i);
                        // Entries whose count is 10 are dropped outright.
                        if (10 == item.count) {
                            items.remove(i);
                            continue;
                        }
                        List<String> paths = item.matchedPaths;
                        if (paths == null) {
                            items.remove(i);
                            continue;
                        }
                        // For entries matched by several paths, a label is taken only when the
                        // queried path is the first match. The entry is dropped as soon as another
                        // matched path is a package directory.
                        if (paths.size() > 1) {
                            for (int j = 0; j < paths.size(); j++) {
                                String p = paths.get(j);
                                if (path.equals(p)) {
                                    if (((sLabel != null) && (j == 0)) && (TextUtils.isEmpty(sLabel[0]))) {
                                        sLabel[0] = item.label;
                                    }
                                } else if (FileUtils2.isPackageDir(context, p)) {
                                    items.remove(i);
                                    break;
                                }

                            }

                            // label remembers the first multi-path entry met, walking backwards,
                            // as the fallback label. This happens even when that entry was just
                            // removed.
                            if (TextUtils.isEmpty(label)) {
                                label = item.label;
                            }
                        } else if ((sLabel != null) && (TextUtils.isEmpty(sLabel[0]))) {
                            sLabel[0] = item.label;
                        }
                    }

                }

                // The fallback applies only when no single-path entry or first-position match
                // already supplied a label.
                if ((sLabel != null) && (TextUtils.isEmpty(sLabel[0]))) {
                    sLabel[0] = label;
                }
            } catch (Exception e) {
            }
        }
        return items;
    }

    /**
     * Deletes the given items and ends with progress 1, or 0 when cancelled. notifyProgress then
     * sets the state to 2, so isCancelled is false afterwards. When no dirs are configured it
     * returns after notifyStart without any progress call.
     */
    public void clean(List<ScanItem> items) {
        results = items;
        notifyStart();
        if (results != null) {
            List<String> excludes = new ArrayList<String>();
            if ((results != null) && (results.size() > 0)) {
                List<ScanItem> ignoredItems = new ArrayList<ScanItem>();
                // Ignored items are moved to the end, in reverse of their original order. Excludes
                // are gathered from every item, ignored or not.
                for (int i = results.size() - 1; i >= 0; i--) {
                    ScanItem item = (ScanItem)results.get(i);
                    if (item.ignored) {
                        ignoredItems.add(item);
                        results.remove(i);
                    }
                    if (item.excludes != null) {
                        excludes.addAll(item.excludes);
                    }

                }

                results.addAll(ignoredItems);
            }

            dirs = ConfigUtil.loadDirs(context);
            if (dirs == null)
                return;

            int total = results.size();
            int count = 0;
            for (ScanItem item : results) {
                count += 1;
                for (String dir : dirs) {
                    // This fires once per directory, so listeners see the same count repeated for
                    // each dir.
                    notifyResult(count, total, item);
                    if ((item.children == null) || (item.children.size() == 0)) {
                        // A childless item is deleted only when skipRecursive is true and it has a
                        // non-empty relativePath.
                        if (!item.skipRecursive)
                            continue;
                        if ((item.relativePath != null) && (item.relativePath.length() > 0)) {
                            // Fixed flags: delete the files, include hidden ones, start at depth
                            // 0, no date filter and type 33. dir lets scanPath ask the scan
                            // callback whether this root is kept.
                            scanPath(dir + File.separator + item.relativePath, true, true, 0, false, 33, false, false, 0, 0, dir, null);
                        }
                    } else {
                        for (ScanItem child : item.children) {
                            if ((!child.skipRecursive) || 
                                    (child.relativePath == null) || 
                                    (child.relativePath.length() <= 0)) {
                                continue;
                            }
                            // A copy per directory, so the child's own list keeps its plain names.
                            List<String> exceptions = child.exceptions != null ? new ArrayList<String>(child.exceptions) : null;
                            if (exceptions != null)
                            {
                                for (int i = 0; i < exceptions.size(); i++) {
                                    String exception = ((String)exceptions.get(i)).toLowerCase();
                                    // Example: dir "/sdcard" and exception "Cache" give
                                    // "/sdcard/cache". The exception name is lowercased and the
                                    // dir is used as given.
                                    exceptions.set(i, dir + File.separator + exception);
                                }
                            }
                            scanPath(dir + File.separator + child.relativePath, true, true, 0, false, 33, false, false, 0, 0, dir, exceptions);
                        }
                    }

                    // A cancel stops both loops at the next check, but deleteEntries still runs
                    // afterwards.
                    if (isCancelled()) {
                        break;
                    }
                }
                if (isCancelled()) {
                    break;
                }
            }

            deleteEntries(dirs, excludes);
        }
        notifyProgress(isCancelled() ? 0 : 1);
    }

    /**
     * Deletes each exclude entry under each dir. When the scan callback keeps the full path, the
     * file is handed to handleDelete instead. Unlike scanPath, the keep check here receives the
     * full entry path, not the root dir.
     */
    private void deleteEntries(ArrayList<String> dirs, List<String> excludes) {
        if ((dirs == null) || (excludes == null)) {
            return;
        }
        for (String dir : dirs) {
            for (String exclude : excludes) {
                String path = dir + File.separator + exclude;
                File file = new File(path);
                if ((scanCallback != null) && (scanCallback.shouldKeep(path))) {
                    scanCallback.handleDelete(file);
                } else {
                    file.delete();
                }
            }
        }
    }
}
