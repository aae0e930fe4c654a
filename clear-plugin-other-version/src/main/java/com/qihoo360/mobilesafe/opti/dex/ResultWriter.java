/*
 * Finds clean-up candidates under a set of storage roots and measures them. runScan turns stored
 * rule records into CleanItem trees, drops disabled result types and excluded or nested paths,
 * merges them and sets total for progress. scanAll then runs one ScanTask per item on a thread
 * pool, and scanItem measures an item by walking its directories through scanPath and
 * scanDirectory: it applies age windows and exception folders, reuses a per-directory cache held
 * by the listener, and hands APK or large files to the file handler. Items worth showing go to the
 * base class callback. setScanParams must supply the roots and rules first, and runScan must run
 * before scanAll because it creates items and total; buildEntryMap separately builds a lowercase
 * path lookup from stored aliases and a result list.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ResultWriter extends BaseScanner {
    private static final String TAG = ResultWriter.class.getSimpleName();
    private final PackageManager packageManager;
    /**
     * Lookup from a lowercased path to its MapEntry, replaced as a whole by buildEntryMap; null
     * until that runs.
     */
    public HashMap<String, MapEntry> entryMap;
    /**
     * Open only while collectItems runs, so cancel can reach it; null at all other times.
     */
    private RecordStore recordStore;
    /**
     * Size rules from setScanParams; scanDirectory reads the per-root limit from them.
     */
    private List<FileInfo> filterRules = null;
    /**
     * Receives APK and large files found while walking directories when the matching flags are on;
     * when null, no file is handed on.
     */
    private FileHandler fileHandler = null;
    /**
     * Paths already produced by collectItems, used to keep root-level items from being added
     * twice; it only grows, across calls.
     */
    private List<String> resultPaths = null;
    /**
     * Top-level results, built and filtered by runScan, then measured by scanAll.
     */
    public ArrayList<CleanItem> items = null;
    /**
     * Entries measured so far, advanced only through nextProgress; total below is the denominator
     * set by countTotal.
     */
    private int progress = 0;
    private int total = 0;
    /**
     * Relative paths taken from the size cache; scanPath skips one of these only when
     * ResultMerger.filterAndroidData also returns true for the item.
     */
    private List<String> ignoredPaths = null;
    /**
     * Feature switches read fresh from config on each runScan: the first three decide which result
     * types survive filtering, the next two which files reach the file handler, and the last
     * whether CacheCleaner runs.
     */
    private boolean checkSystemApps = false;
    private boolean checkDataApps = false;
    private boolean checkSdApps = false;
    private boolean scanLargeFiles = false;
    private boolean scanApkFiles = false;
    private boolean runExtraCleanup = false;
    /**
     * Per-directory cache of counts and sizes keyed by lowercased absolute path; when null, every
     * directory is listed.
     */
    private FileInfoCache listener = null;
    /**
     * Drops items and children whose relative path matches one of its prefixes.
     */
    private final ResultFilter pathFilter;
    /**
     * Passed to ScanOptions and to the Android data scan in collectItems.
     */
    private List<String> excludedPaths = null;
    /**
     * Storage roots; each relative path is resolved against every one of them.
     */
    private ArrayList<String> scanPaths = null;

    public ResultWriter(Context context) {
        super(context);
        this.ignoredPaths = SizeCache.getInstance().getDirs();
        this.resultPaths = new ArrayList<>();
        this.packageManager = this.context.getPackageManager();
        this.pathFilter = ResultFilter.getInstance(this.context);
    }

    public void setListener(FileInfoCache fileInfoCache) {
        this.listener = fileInfoCache;
    }

    public List<String> getResultPaths() {
        return this.resultPaths;
    }

    /**
     * Must be called before scanAll, which returns at once while scanPaths is null or empty; the
     * rules also drive the size limit in scanDirectory.
     */
    public void setScanParams(List<FileInfo> rules, ArrayList<String> paths, List<String> excluded) {
        this.filterRules = rules;
        this.scanPaths = paths;
        this.excludedPaths = excluded;
    }

    public void setFileHandler(FileHandler fileHandler) {
        this.fileHandler = fileHandler;
    }

    /**
     * Rebuilds the item list from scratch on each call; the flags are read first because
     * collectItems uses runExtraCleanup and the filter below uses three of the others.
     */
    public void runScan() {
        this.checkSystemApps = FeatureChecker.isEnabled(this.config, 32);
        this.checkDataApps = FeatureChecker.isEnabled(this.config, 33);
        this.checkSdApps = FeatureChecker.isEnabled(this.config, 323);
        this.scanLargeFiles = FeatureChecker.isEnabled(this.config, 35);
        this.scanApkFiles = FeatureChecker.isEnabled(this.config, 34);
        this.runExtraCleanup = FeatureChecker.isEnabled(this.config, 36);
        this.items = new ArrayList<>();
        collectItems(this.scanPaths, this.items);
        // A cancelled collection leaves items unfiltered and total unchanged.
        if (isCancelled()) {
            return;
        }
        ArrayList<CleanItem> kept = new ArrayList<>();
        for (CleanItem next : this.items) {
            int type = next.resultType;
            // Skips result types whose feature is off; an item whose type matches none of the
            // three checks goes on to the filters.
            if ((321 == type && !this.checkSystemApps) || (323 == type && !this.checkSdApps) || (33 == type && !this.checkDataApps)) {
                continue;
            }
            // Exclusion runs before the scan-type filter, so an item whose children were all
            // excluded is gone before its children are split by skipRecursive.
            CleanItem cleanItem = filterExcluded(this.pathFilter, next);
            if (cleanItem != null) {
                CleanItem filtered = filterByScanType(cleanItem, this.scanType);
                if (filtered != null) {
                    kept.add(filtered);
                }
            }
        }
        // removeNestedPaths runs after filtering, so only surviving plain items can prune the path
        // lists of the others; merging follows, and countTotal then sets total for progress.
        this.items = kept;
        removeNestedPaths(this.items);
        this.items = new ResultMerger(this.context).mergeTrashItems(this.items);
        countTotal();
    }

    /**
     * Type 11 keeps everything, 12 keeps only skipRecursive entries and 13 only the others, and
     * any other scan type drops the item. For an item with children only the children are tested,
     * and the item is kept even when none survive; e.g. under 12, children flagged [true, false]
     * leave one child, while under 13 a childless item with skipRecursive set returns null.
     */
    private CleanItem filterByScanType(CleanItem cleanItem, int type) {
        if (11 == type) {
            return cleanItem;
        }
        if (12 == type) {
            if (cleanItem.children != null && cleanItem.children.size() != 0) {
                ArrayList<CleanItem> kept = new ArrayList<>();
                for (CleanItem child : cleanItem.children) {
                    if (child.skipRecursive) {
                        kept.add(child);
                    }
                }
                cleanItem.children = kept;
                return cleanItem;
            }
            return cleanItem.skipRecursive ? cleanItem : null;
        }
        if (13 == type) {
            if (cleanItem.children != null && cleanItem.children.size() != 0) {
                ArrayList<CleanItem> kept = new ArrayList<>();
                for (CleanItem child : cleanItem.children) {
                    if (!child.skipRecursive) {
                        kept.add(child);
                    }
                }
                cleanItem.children = kept;
                return cleanItem;
            }
            if (!cleanItem.skipRecursive) {
                return cleanItem;
            }
        }
        return null;
    }

    /**
     * A matching parent drops the whole item; otherwise its children are pruned, and an item that
     * had children but loses all of them is dropped, while a childless item is kept.
     */
    public static CleanItem filterExcluded(ResultFilter resultFilter, CleanItem cleanItem) {
        if (resultFilter.hasPrefix(cleanItem.relativePath)) {
            return null;
        }
        if (cleanItem.children == null || cleanItem.children.size() <= 0) {
            return cleanItem;
        }
        ArrayList<CleanItem> kept = new ArrayList<>();
        for (CleanItem child : cleanItem.children) {
            if (!resultFilter.hasPrefix(child.relativePath)) {
                kept.add(child);
            }
        }
        if (kept.isEmpty()) {
            return null;
        }
        cleanItem.children = kept;
        return cleanItem;
    }

    /**
     * Turns stored rule records for the given roots into CleanItems appended to results, then adds
     * extra cleanup, Android data and root-level items. Records with an available package, or with
     * a count of 10, become type 321; those without become type 33; type 323 records pass through
     * untouched.
     */
    public void collectItems(ArrayList<String> roots, ArrayList<CleanItem> results) {
        System.currentTimeMillis();
        ScanOptions scanOptions = new ScanOptions(this.context);
        PathSpec pathSpec = FolderScanUtils.scanFolders(this.context, roots);
        // Kept in the field so cancel can reach the store while scanTree and the child scans run.
        this.recordStore = new RecordStore(this.context);
        try {
            List<CleanItem> found = this.recordStore.scanTree(pathSpec);
            // Set after scanTree, so it takes effect only for the child, nested and related
            // lookups below.
            scanOptions.excludePaths = this.excludedPaths;
            if (found != null) {
                for (CleanItem cleanItem : found) {
                    // Returning here still closes the store in finally, but skips all the
                    // post-processing below.
                    if (isCancelled()) {
                        return;
                    }
                    if (323 == cleanItem.resultType) {
                        results.add(cleanItem);
                        continue;
                    }
                    String lowerPath = cleanItem.relativePath.toLowerCase(Locale.US);
                    String pkgName = null;
                    boolean installed = false;
                    // Records with a count of 10 skip the package lookup; installed stays false
                    // and pkgName null, yet they still fall through to the type 321 branch below.
                    if (10 != cleanItem.count) {
                        List<String> matchedPaths = cleanItem.matchedPaths;
                        // A record with neither a count of 10 nor matched paths is dropped from
                        // the results.
                        if (matchedPaths == null) {
                            continue;
                        }
                        String candidate = null;
                        // Takes the first matched path that PathProvider reports as available;
                        // later ones are not checked.
                        for (String matched : matchedPaths) {
                            installed = PathProvider.isAvailable(this.context, matched);
                            if (installed) {
                                candidate = matched;
                                break;
                            }
                        }
                        // The rule lookup runs only when no matched path is available; its result
                        // becomes the package name and is appended to matchedPaths. Otherwise
                        // pkgName is the available candidate, or null when neither lookup matched.
                        if (!installed && (pkgName = scanOptions.findPathByRule(lowerPath)) != null) {
                            installed = true;
                            if (cleanItem.matchedPaths != null) {
                                cleanItem.matchedPaths.add(pkgName);
                            }
                        } else {
                            pkgName = candidate;
                        }
                        if (installed) {
                            cleanItem.label = AppInfoUtils.getLabel(pkgName, this.packageManager);
                            cleanItem.pkgName = pkgName;
                        }
                    }
                    // Uninstalled records use the lighter child scan and have mtime zeroed, so
                    // scanDirectory applies no age window to this item itself.
                    if (!installed && 10 != cleanItem.count) {
                        cleanItem.resultType = 33;
                        cleanItem.mtime = 0;
                        List<CleanItem> children = this.recordStore.scanChildrenLite(cleanItem, pkgName, roots, scanOptions);
                        children = collectChildren(roots, scanOptions, cleanItem, pkgName, lowerPath, children, this.recordStore);
                        // With children, the children list becomes addOtherItem's result; without,
                        // the first matched path stands in as pkgName when none was set.
                        if (children != null) {
                            for (CleanItem child : children) {
                                child.resultType = 33;
                            }
                            cleanItem.children = this.recordStore.addOtherItem(cleanItem, roots, children);
                            results.add(cleanItem);
                            continue;
                        }
                        if (TextUtils.isEmpty(cleanItem.pkgName) && cleanItem.matchedPaths != null && cleanItem.matchedPaths.size() > 0) {
                            cleanItem.pkgName = cleanItem.matchedPaths.get(0);
                        }
                        results.add(cleanItem);
                        continue;
                    }
                    // Installed and count-10 records become type 321; when no children were
                    // collected, the item's children are left as they were.
                    cleanItem.resultType = 321;
                    List<CleanItem> children = this.recordStore.scanChildren(cleanItem, pkgName, roots, scanOptions);
                    children = collectChildren(roots, scanOptions, cleanItem, pkgName, lowerPath, children, this.recordStore);
                    if (children != null) {
                        for (CleanItem child : children) {
                            child.resultType = 321;
                        }
                        cleanItem.children = children;
                    }
                    results.add(cleanItem);
                }
            }
        } catch (Exception e) {
            // a failed rule lookup still lets the collected items be post-processed
        } finally {
            // Clearing the field here means a later cancel no longer touches this store.
            this.recordStore.close();
            this.recordStore = null;
        }
        if (this.runExtraCleanup) {
            new CacheCleaner(this.context, null).clean(results, roots);
        }
        // Android data results are added after the recorded and cleanup items, so
        // collectResultPaths below sees all of them.
        new ResultMerger(this.context).scanAndroidData(roots, results, this.excludedPaths);
        collectResultPaths(results);
        if (isCancelled()) {
            return;
        }
        // A root-level item is added only when its relative path is not yet in resultPaths, and
        // each added path is recorded, so two root items with the same path add just one.
        List<CleanItem> rootItems = scanOptions.matchRootItems(roots);
        if (rootItems != null) {
            for (CleanItem rootItem : rootItems) {
                if (isCancelled()) {
                    return;
                }
                if (!this.resultPaths.contains(rootItem.relativePath)) {
                    this.resultPaths.add(rootItem.relativePath);
                    RecordStore.normalizeResult(rootItem);
                    results.add(rootItem);
                }
            }
        }
        // Resets the shared rule registry only when collection reaches the end without being
        // cancelled.
        CacheRuleRegistry.getInstance().reset();
        if (CloudLogCleaner.enabled) {
            CloudLogCleaner.migrateLogs(this.context);
        }
    }

    /**
     * Returns children with the rule, nested and related items merged in; a null list gets a new
     * one, and stays null when nothing was added.
     */
    public static List<CleanItem> collectChildren(ArrayList<String> roots, ScanOptions scanOptions, CleanItem cleanItem, String pkgName, String lowerPath, List<CleanItem> children, RecordStore recordStore) {
        boolean noChildren = children == null;
        if (noChildren) {
            children = new ArrayList<>();
        }
        // Rule paths are merged first, then nested items; the nested pass prunes every child
        // gathered so far, rule paths included, against the plain paths among them.
        mergeResults(cleanItem, pkgName, children, scanOptions.formatRulePaths(lowerPath, cleanItem), recordStore);
        List<CleanItem> nestedItems = scanOptions.collectNestedItems(lowerPath, roots, cleanItem);
        if (nestedItems != null) {
            mergeResults(cleanItem, pkgName, children, nestedItems, recordStore);
            removeNestedPaths(children);
        }
        // Related items are appended after that pruning, so their path lists are never trimmed
        // here.
        mergeResults(cleanItem, pkgName, children, scanOptions.collectRelatedItems(lowerPath, roots, cleanItem), recordStore);
        // Tests whether the caller passed null, so a caller's empty list comes back as an empty
        // list rather than null.
        return noChildren && children.isEmpty() ? null : children;
    }

    /**
     * Items without a path list count as plain: they are always kept, and their relative paths act
     * as parents. For every other item, each listed path strictly inside a plain parent (parent
     * plus "/") is dropped, and the item goes when none remain. E.g. with plain "a/b", the paths
     * ["a/b/c", "a/bc", "a/b"] shrink to ["a/bc", "a/b"]. Matching is case-sensitive and order is
     * kept.
     */
    public static void removeNestedPaths(List<CleanItem> list) {
        if (list == null) {
            return;
        }
        ArrayList<String> plainPaths = new ArrayList<>();
        for (CleanItem cleanItem : list) {
            if (cleanItem.paths == null) {
                plainPaths.add(cleanItem.relativePath);
            }
        }
        ArrayList<CleanItem> kept = new ArrayList<>();
        for (CleanItem cleanItem : list) {
            if (cleanItem.paths == null) {
                kept.add(cleanItem);
            } else {
                ArrayList<String> remaining = new ArrayList<>();
                for (String path : cleanItem.paths) {
                    Iterator<String> it = plainPaths.iterator();
                    boolean nested = false;
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        String parent = it.next();
                        if (path.startsWith(parent) && path.length() > parent.length() && path.substring(parent.length(), parent.length() + 1).equals("/")) {
                            nested = true;
                            break;
                        }
                    }
                    if (!nested) {
                        remaining.add(path);
                    }
                }
                if (remaining.size() > 0) {
                    cleanItem.paths = remaining;
                    kept.add(cleanItem);
                }
            }
        }
        // Rewrites the caller's list in place, so a reference held elsewhere, such as an item's
        // children, sees the result.
        list.clear();
        list.addAll(kept);
    }

    /**
     * Each added item is filled in against the parent and package name before being appended;
     * callers here ignore the return value and rely on target being changed.
     */
    private static List<CleanItem> mergeResults(CleanItem cleanItem, String pkgName, List<CleanItem> target, List<CleanItem> added, RecordStore recordStore) {
        if (added != null) {
            for (CleanItem item : added) {
                recordStore.fillResult(cleanItem, item, pkgName, item.extra);
            }
            if (target != null) {
                target.addAll(added);
                return target;
            } else {
                return added;
            }
        }
        return target;
    }

    /**
     * Requires runScan to have filled items first; iterating a null list would throw a
     * NullPointerException.
     */
    public void scanAll() {
        if (this.scanPaths == null || this.scanPaths.size() < 1) {
            return;
        }
        scanInThreadPool(this.scanPaths, this.items);
    }

    /**
     * Runs one ScanTask per item on a fixed pool sized by PathProvider and blocks until all finish
     * or 600 seconds pass; the listener's cache is saved after that either way.
     */
    public void scanInThreadPool(ArrayList<String> roots, ArrayList<CleanItem> cleanItems) {
        int threadCount = PathProvider.getThreadCount();
        // The queue is unbounded, so submissions wait in it instead of being rejected while the
        // pool runs.
        ExecutorService service = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());
        for (CleanItem cleanItem : cleanItems) {
            service.execute(new ScanTask(this, roots, cleanItem));
        }
        service.shutdown();
        try {
            service.awaitTermination(600L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
        if (this.listener != null) {
            this.listener.saveEntries();
        }
    }

    /**
     * Measures one item and decides whether to report it. An item with children is the sum of its
     * children; a childless one is measured from its own relative path. Afterwards sizeBytes holds
     * the file count and firstSeen the byte total, as scanPath fills them.
     */
    public void scanItem(ArrayList<String> roots, CleanItem cleanItem) {
        List<CleanItem> dated = null;
        List<CleanItem> children = cleanItem.children;
        boolean found;
        if (children != null && children.size() > 0) {
            // Iterates a copy because age clones are appended to children later in this method.
            ArrayList<CleanItem> snapshot = new ArrayList<>(children);
            long count = 0;
            long size = 0;
            for (CleanItem child : snapshot) {
                if (isCancelled()) {
                    break;
                }
                // A child with an age limit is split in two: the original, marked checked, counts
                // only files changed within mtime days, and the clone, unchecked, flagged
                // skipRecursive and at level 2, counts only older ones; the clone's label gets the
                // day count appended.
                if (child.mtime > 0) {
                    CleanItem clone = child.copy();
                    clone.skipRecursive = true;
                    clone.level = 2;
                    clone.checked = false;
                    child.checked = true;
                    clone.label += "（" + clone.mtime + "天前）";
                    if (dated == null) {
                        dated = new ArrayList<>(3);
                    }
                    dated.add(clone);
                }
                // count sums each child's sizeBytes and size its firstSeen, matching the fields
                // they are written back to below.
                scanEntry(child, roots, cleanItem);
                count += child.sizeBytes;
                size += child.firstSeen;
                // One progress step per child, matching how countTotal counts an item with
                // children.
                onProgress(nextProgress(), this.total, cleanItem.label);
            }
            if (dated != null) {
                for (CleanItem clone : dated) {
                    if (isCancelled()) {
                        break;
                    }
                    scanEntry(clone, roots, cleanItem);
                    // A clone joins children only when it found some bytes; clones add no progress
                    // step.
                    if (clone.firstSeen > 0) {
                        count += clone.sizeBytes;
                        size += clone.firstSeen;
                        children.add(clone);
                    }
                }
            }
            cleanItem.sizeBytes = count;
            cleanItem.firstSeen = size;
            // found stays false for items with children, so the level rule below applies only to
            // childless items.
            found = false;
        } else {
            found = scanPath(cleanItem.relativePath, roots, cleanItem);
            onProgress(nextProgress(), this.total, cleanItem.label);
        }
        // A childless item that exists but holds no bytes is set to level 2, except for the one
        // path named here.
        if (found && cleanItem.firstSeen == 0 && cleanItem.relativePath != null && !cleanItem.relativePath.equals("autonavidata60")) {
            cleanItem.level = 2;
        }
        // Type 368 items are reported only with a nonzero byte total and skip all the child
        // pruning below.
        if (368 == cleanItem.resultType) {
            if (cleanItem.firstSeen > 0) {
                notifyResult(cleanItem);
                return;
            }
            return;
        }
        if (cleanItem.resultType == 33 && cleanItem.children != null && cleanItem.children.size() > 0) {
            // only the last ignored child decides; it is dropped unless it was marked reserved
            for (int index = cleanItem.children.size() - 1; index >= 0; index--) {
                CleanItem child = cleanItem.children.get(index);
                if (child.ignored) {
                    if (!child.reserved) {
                        cleanItem.children.remove(index);
                    }
                    break;
                }
            }
        }
        // For types other than 33, children with no bytes are removed, walking backwards so
        // removals don't shift unvisited indexes, and the item is reported only if some child
        // remains; an item without children is reported on its byte total alone.
        if (cleanItem.firstSeen != 0) {
            if (children != null && cleanItem.resultType != 33) {
                for (int index = children.size() - 1; index >= 0; index--) {
                    try {
                        CleanItem child = children.get(index);
                        if (child.firstSeen == 0) {
                            children.remove(child);
                        }
                    } catch (Exception e) {
                    }
                }
                if (children.size() > 0) {
                    notifyResult(cleanItem);
                    return;
                }
                return;
            }
            notifyResult(cleanItem);
        } else if (cleanItem.resultType == 33) {
            notifyResult(cleanItem);
        }
    }

    /**
     * Synchronized because items can be measured on several pool threads at once; each caller gets
     * a distinct, increasing value.
     */
    private synchronized int nextProgress() {
        return ++this.progress;
    }

    /**
     * Scans every listed path, using |= so that a path already found does not stop the rest, or
     * the relative path when there is no list. A type 33 entry that exists but holds no bytes is
     * set to level 2.
     */
    private boolean scanEntry(CleanItem cleanItem, ArrayList<String> roots, CleanItem parent) {
        boolean found;
        if (cleanItem.paths != null) {
            found = false;
            for (String path : cleanItem.paths) {
                found |= scanPath(path, roots, cleanItem);
            }
        } else {
            found = scanPath(cleanItem.relativePath, roots, cleanItem);
        }
        if (found && cleanItem.resultType == 33 && cleanItem.firstSeen == 0 && cleanItem.relativePath != null) {
            cleanItem.level = 2;
        }
        return found;
    }

    /**
     * Sets total to the number of progress steps scanItem reports: one per child, or one for a
     * childless item. E.g. an item with 3 children plus one with none gives 4.
     */
    public int countTotal() {
        int count = 0;
        for (CleanItem cleanItem : this.items) {
            if (cleanItem.children != null && cleanItem.children.size() != 0) {
                count += cleanItem.children.size();
            } else {
                count++;
            }
        }
        this.total = count;
        return count;
    }

    /**
     * Records each child's path list, or its relative path when it has none, and the path of each
     * childless item; empty paths are skipped, but duplicates are not filtered.
     */
    private void collectResultPaths(ArrayList<CleanItem> cleanItems) {
        for (CleanItem cleanItem : cleanItems) {
            if (cleanItem.children != null && cleanItem.children.size() > 0) {
                for (CleanItem child : cleanItem.children) {
                    if (child.paths != null) {
                        for (String path : child.paths) {
                            if (!TextUtils.isEmpty(path)) {
                                this.resultPaths.add(path);
                            }
                        }
                    } else if (!TextUtils.isEmpty(child.relativePath)) {
                        this.resultPaths.add(child.relativePath);
                    }
                }
            } else if (!TextUtils.isEmpty(cleanItem.relativePath)) {
                this.resultPaths.add(cleanItem.relativePath);
            }
        }
    }

    /**
     * Results are dropped once cancelled or when no callback is set.
     */
    private void notifyResult(CleanItem cleanItem) {
        if (!isCancelled() && this.callback != null) {
            this.callback.onResult(cleanItem);
        }
    }

    /**
     * Resolves the path against every root and adds the scanDirectory results into the item; only
     * roots where it is a directory count. Type detection runs only while the item's level is 0
     * and stops after the first root that yields a valid type, which also sets level to 1 and,
     * when unset, minAge from the detected type.
     */
    public boolean scanPath(String path, List<String> roots, CleanItem cleanItem) {
        boolean detectType = cleanItem.level == 0;
        boolean found = false;
        long count = 0;
        long size = 0;
        // The || short-circuits, so filterAndroidData is consulted only for paths found in
        // ignoredPaths.
        if (!this.ignoredPaths.contains(path) || !new ResultMerger(this.context).filterAndroidData(cleanItem, roots)) {
            for (String root : roots) {
                if (isCancelled()) {
                    break;
                }
                File dir = new File(root + File.separator + path);
                if (dir.isDirectory()) {
                    FileStat stat = scanDirectory(dir, detectType, root.length(), cleanItem);
                    if (detectType && stat.valid) {
                        cleanItem.level = 1;
                        if (cleanItem.minAge == 0) {
                            cleanItem.minAge = stat.fileCount;
                        }
                    }
                    // Overwritten for each root found, so the last directory decides selected.
                    cleanItem.selected = stat.valid;
                    count += stat.lastModified;
                    size += stat.totalSize;
                    found = true;
                    if (detectType) {
                        detectType = !stat.valid;
                    }
                }
            }
        }
        // Adds rather than sets, so scanning the same item twice accumulates onto the first
        // result.
        if (found) {
            cleanItem.sizeBytes += count;
            cleanItem.firstSeen += size;
        }
        return found;
    }

    /**
     * Walks dir breadth-first, down to depth 20, into a FileStat: lastModified gets the files
     * counted plus one for each directory that could not be listed, was empty or was sized from
     * ResultMerger's cache; totalSize gets the byte total; fileCount gets the detected type code;
     * and valid tells whether a file passed its type's size threshold.
     */
    public FileStat scanDirectory(File dir, boolean detectType, int rootLength, CleanItem cleanItem) {
        FileStat fileStat = new FileStat();
        boolean valid = false;
        long maxAge;
        long now;
        boolean checked;
        boolean filterByAge;
        // With an age limit of mtime days (e.g. 3 gives 259,200,000 ms), checked items keep only
        // files newer than the limit and unchecked ones only older files; without a limit, all
        // files count.
        if (cleanItem.mtime > 0) {
            checked = cleanItem.checked;
            now = System.currentTimeMillis();
            maxAge = 86400000L * cleanItem.mtime;
            filterByAge = true;
        } else {
            maxAge = 0L;
            now = 0L;
            checked = true;
            filterByAge = false;
        }
        // Cuts the root back out of dir's absolute path, so rootLength must be the length of a
        // root that prefixes it.
        String root = dir.getAbsolutePath().substring(0, rootLength);
        String lowerRoot = root.toLowerCase(Locale.US);
        // Files are counted only while a directory's listed total stays within this root's limit.
        long sizeLimit = ResultMerger.findSizeByPath(this.filterRules, root);
        LinkedList<ScanQueueItem> queue = new LinkedList<>();
        queue.offer(new ScanQueueItem(dir, 1));
        List<String> exceptionDirs;
        // Only exceptions that exist as directories under this root are kept.
        if (cleanItem.exceptions != null && cleanItem.exceptions.size() > 0) {
            exceptionDirs = new ArrayList<>();
            for (String exception : cleanItem.exceptions) {
                if (new File(root + File.separator + exception).isDirectory()) {
                    exceptionDirs.add(exception);
                }
            }
        } else {
            exceptionDirs = null;
        }
        // One-slot arrays let FileLister return the listing's size total and skipped count; both
        // are reset before each listing.
        long[] listedSize = new long[1];
        long[] skippedCount = new long[1];
        long count = 0L;
        int type = 0;
        long size = 0L;
        long visited = 0L;
        boolean reservedFound = false;
        while (!queue.isEmpty()) {
            visited = 1L + visited;
            // stop after a fixed number of directories
            if (visited > 2000L || isCancelled()) {
                break;
            }
            ScanQueueItem queueItem = queue.poll();
            // A cache hit whose directory still has the same modification time adds the stored
            // count and size and skips listing, so no subdirectories are queued from it; a stale
            // entry is removed and the directory is listed afresh.
            if (this.listener != null) {
                CacheEntry cached = this.listener.getEntry(queueItem.file.getAbsolutePath().toLowerCase(Locale.US));
                if (cached != null) {
                    File cachedDir = new File(cached.path);
                    if (cachedDir.isDirectory() && cachedDir.lastModified() == cached.lastModified) {
                        count = cached.size + count;
                        size = cached.cacheSize + size;
                        if (type == 0 && cached.fileCount != 0) {
                            type = cached.fileCount;
                        }
                        if (!valid && cached.enabled) {
                            valid = cached.enabled;
                        }
                        continue;
                    }
                    this.listener.removeEntry(queueItem.file.getAbsolutePath().toLowerCase(Locale.US));
                }
            }
            listedSize[0] = 0L;
            skippedCount[0] = 0L;
            System.currentTimeMillis();
            List<FileEntry> listFiles = FileLister.listFiles(queueItem.file.getAbsolutePath(), 10000, listedSize, skippedCount);
            // An unreadable or empty directory still adds one to the count.
            if (listFiles == null) {
                count = 1L + count;
                continue;
            }
            String dirPath = queueItem.file.getAbsolutePath();
            int entryCount = listFiles.size();
            if (entryCount == 0) {
                count = 1L + count;
                continue;
            }
            // Large directories of items that are not ignored are sized from ResultMerger's cache
            // when it holds a value: skipped entries times the cached size plus the listed total,
            // counted as one. E.g. 4 skipped, a cached 100 and a listed 500 give 900 bytes.
            if (entryCount > 50 && !cleanItem.ignored) {
                String relativeDir = queueItem.file.getAbsolutePath().substring(rootLength + 1);
                long start = System.currentTimeMillis();
                long cachedSize = ResultMerger.getCachedSize(relativeDir);
                long elapsed = System.currentTimeMillis() - start;
                if (cachedSize >= 0L) {
                    size += (int) skippedCount[0] * cachedSize + listedSize[0];
                    count = 1L + count;
                    continue;
                }
            }
            boolean dirTagged = false;
            boolean handled = false;
            long dirCount = 0L;
            long dirSize = 0L;
            for (FileEntry fileEntry : listFiles) {
                if (isCancelled()) {
                    // A cancel during a listing returns before the stat fields are filled in
                    // below.
                    return fileStat;
                }
                String childPath = dirPath + File.separator + fileEntry.path;
                File childFile = new File(childPath);
                String lowerChild = childPath.toLowerCase();
                String lowerDir = queueItem.file.getAbsolutePath().toLowerCase();
                // Subdirectories are queued below depth 20 unless they are an exception
                // themselves; those on the way to an exception are still queued.
                if (fileEntry.isDirectory()) {
                    boolean exceptionBelow = false;
                    boolean excluded = false;
                    if (exceptionDirs != null) {
                        for (String exception : exceptionDirs) {
                            String exceptionPath = lowerRoot + File.separator + exception;
                            if (exceptionPath.equals(lowerChild)) {
                                excluded = true;
                                break;
                            }
                            // An exception path that starts with this child marks the child as
                            // lying above an exception.
                            if (exceptionPath.startsWith(lowerChild)) {
                                exceptionBelow = true;
                            }
                        }
                    }
                    if (queueItem.depth < 20 && !excluded) {
                        queue.offer(new ScanQueueItem(childFile, queueItem.depth + 1));
                        // For ignored items, queuing a subdirectory with no exception beneath it
                        // reserves the item and records the subdirectory in tags.
                        if (cleanItem.ignored && !exceptionBelow) {
                            reservedFound = true;
                            if (!cleanItem.reserved) {
                                cleanItem.reserved = true;
                            }
                            if (cleanItem.tags == null) {
                                cleanItem.tags = new ArrayList<>();
                            }
                            cleanItem.tags.add(lowerChild);
                        }
                    }
                    continue;
                }
                // The limit compares the listing's total, not this file's size, so an oversized
                // listing skips every file in it.
                if (fileEntry.isFile() && listedSize[0] <= sizeLimit) {
                    // An ignored item with a countable file is reserved, and its directory is
                    // tagged at most once per listing.
                    if (cleanItem.ignored) {
                        if (!cleanItem.reserved) {
                            cleanItem.reserved = true;
                        }
                        reservedFound = true;
                        if (!dirTagged) {
                            dirTagged = true;
                            if (cleanItem.tags == null) {
                                cleanItem.tags = new ArrayList<>();
                            }
                            if (!cleanItem.tags.contains(lowerDir)) {
                                cleanItem.tags.add(lowerDir);
                            }
                        }
                    }
                    if (filterByAge) {
                        boolean old = Math.abs(now - fileEntry.time) > maxAge;
                        if (checked && old) {
                            continue;
                        }
                        if (!checked && !old) {
                            continue;
                        }
                    }
                    long fileSize = fileEntry.size;
                    // Only the first file over its type's threshold sets the type: over 60 KiB for
                    // type 0 gives 3, over 512 KiB for 1 gives 1, over 1 MiB for 2 gives 2; later
                    // files leave it.
                    if (detectType && !valid) {
                        switch (FileUtil.getType(fileEntry.path)) {
                            case 0:
                                if (fileSize > 61440L) {
                                    valid = true;
                                    type = 3;
                                }
                                break;
                            case 1:
                                if (fileSize > 524288L) {
                                    valid = true;
                                    type = 1;
                                }
                                break;
                            case 2:
                                if (fileSize > 1048576L) {
                                    valid = true;
                                    type = 2;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // Files are counted before being handed on, so APK and large files stay in the
                    // totals.
                    size += fileSize;
                    count += 1L;
                    dirCount += 1L;
                    dirSize += fileSize;
                    if (this.fileHandler != null) {
                        // An APK takes only this path, even when it is also over 10 MiB.
                        if (this.scanApkFiles && fileEntry.path.toLowerCase(Locale.US).endsWith(".apk")) {
                            boolean result = this.fileHandler.handle(fileEntry, dirPath, rootLength, cleanItem);
                            handled = handled || result;
                            continue;
                        }
                        if (this.scanLargeFiles && fileEntry.size > 10485760L) {
                            boolean result = this.fileHandler.handle(fileEntry, dirPath, rootLength, cleanItem);
                            handled = handled || result;
                        }
                    }
                }
            }
            // Stays true across directories once any file was handled.
            cleanItem.hasHandledFiles = cleanItem.hasHandledFiles || handled;
            // Only directories with more than 20 entries, nothing skipped and no handed-on files
            // are cached; the stored type and valid are the running values for the whole walk so
            // far.
            if (this.listener != null && !handled && skippedCount[0] == 0L && entryCount > 20) {
                this.listener.putEntry(queueItem.file.getAbsolutePath().toLowerCase(Locale.US), dirCount, dirSize, type, valid);
            }
        }
        fileStat.fileCount = type;
        fileStat.valid = valid;
        fileStat.lastModified = count;
        fileStat.totalSize = size;
        // The root goes into keywords only when this walk itself reserved the item.
        if (cleanItem.ignored && cleanItem.reserved && reservedFound) {
            if (cleanItem.keywords == null) {
                cleanItem.keywords = new ArrayList<>();
            }
            cleanItem.keywords.add(root);
        }
        return fileStat;
    }

    @Override // com.qihoo360.mobilesafe.opti.dex.BaseScanner
    public void cancel() {
        if (this.recordStore != null) {
            this.recordStore.cancelled = true;
        }
        super.cancel();
    }

    /**
     * Builds a lookup keyed by lowercased path: stored aliases first, then one entry per scan
     * result. A later put replaces an earlier one with the same lowercased key, so results
     * override aliases and, among results, the last one wins.
     */
    public void buildEntryMap(ArrayList<CleanItem> cleanItems) {
        HashMap<String, MapEntry> hashMap = new HashMap<>();
        RecordStore store = null;
        try {
            store = new RecordStore(this.context);
            HashMap<String, String> loadAliases = store.loadAliases();
            if (loadAliases != null) {
                for (Map.Entry<String, String> entry : loadAliases.entrySet()) {
                    MapEntry mapEntry = new MapEntry(entry.getKey(), entry.getValue(), entry.getKey(), null);
                    hashMap.put(mapEntry.key.toLowerCase(Locale.US), mapEntry);
                }
            }
        } catch (Exception e) {
            // aliases are optional; continue with the scan results only
        } finally {
            if (store != null) {
                store.close();
            }
        }
        for (CleanItem cleanItem : cleanItems) {
            if (cleanItem.children != null && cleanItem.children.size() > 0) {
                ArrayList<String> keys = new ArrayList<>();
                for (CleanItem child : cleanItem.children) {
                    String label = child.label;
                    // Ignored children get no label of their own.
                    if (child.ignored) {
                        label = null;
                    }
                    // A wildcard child also gets one entry per expanded path, each carrying the
                    // parent's label and package.
                    if (child.relativePath.contains("*") && child.paths != null) {
                        for (String path : child.paths) {
                            MapEntry pathEntry = new MapEntry(path, label, cleanItem.label, cleanItem.pkgName);
                            hashMap.put(pathEntry.key.toLowerCase(Locale.US), pathEntry);
                            keys.add(path);
                        }
                    }
                    MapEntry childEntry = new MapEntry(child.relativePath, label, cleanItem.label, cleanItem.pkgName);
                    hashMap.put(childEntry.key.toLowerCase(Locale.US), childEntry);
                    keys.add(child.relativePath);
                }
                // The parent gets an unlabeled entry only when no child already used its exact
                // path.
                if (!keys.contains(cleanItem.relativePath)) {
                    MapEntry parentEntry = new MapEntry(cleanItem.relativePath, null, cleanItem.label, null);
                    hashMap.put(parentEntry.key.toLowerCase(Locale.US), parentEntry);
                }
            } else {
                // A childless item maps its path to itself as the third field.
                MapEntry itemEntry = new MapEntry(cleanItem.relativePath, cleanItem.label, cleanItem.relativePath, cleanItem.pkgName);
                hashMap.put(itemEntry.key.toLowerCase(Locale.US), itemEntry);
            }
        }
        this.entryMap = hashMap;
    }
}
