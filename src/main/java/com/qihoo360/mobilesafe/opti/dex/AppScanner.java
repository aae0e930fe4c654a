package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The local part of a scan (CleanScanner.runPipeline). It walks every storage volume with
 * java.io.File and hands each file to the scanners that judge single files: TrashScanner (temp,
 * log and lost files, thumbnails), BackupScanner (APK files) and CacheVideoCollector (cached
 * videos). It also measures, in a thread pool, the folders that other sources name: the rule
 * database (app caches and ad folders of installed packages), the app cache folders under
 * Android/data and the fixed log folders. Data folders of packages that are not installed are
 * handed to the residual scan (PathUtils).
 */
public class AppScanner extends BaseScanner implements ScanCallback {

    /** Folders deeper than this below a storage root are not walked. */
    private static final int MAX_DEPTH = 20;
    /** At most this many entries are listed per folder. */
    private static final int MAX_ENTRIES = 10000;
    /** At most this many folders are walked when one item is measured. */
    private static final int MAX_MEASURED_DIRS = 2000;

    /** True when the rule database was ready in prepare(); the residual scan uses its results. */
    public boolean scanState;

    private ScanCache callback;
    private List<MediaVolume> volumes;
    private final ArrayList<String> roots = new ArrayList<String>();
    private List<String> packages;
    private List<String> pendingPaths;
    private PathUtils residualScanner;
    private List<ScanResult2> results = new ArrayList<ScanResult2>();

    private TrashScanner trashScanner;
    private BackupScanner backupScanner;
    private CacheVideoCollector videoCollector;

    private int progress;
    private int total;

    public AppScanner(Context context) {
        super(context);
        tag = AppScanner.class.getSimpleName();
    }

    /**
     * With a ScanCache set, the totals of big folders are kept between scans and reused while the
     * folder is unchanged.
     */
    public void setCallback(ScanCache cache) {
        this.callback = cache;
    }

    /**
     * @param entries the storage volumes to walk
     * @param installed the installed package names
     * @param pending the package names whose cache folders under Android/data are looked for
     */
    public void setInputs(List<MediaVolume> entries, List<String> installed, List<String> pending) {
        this.volumes = entries;
        this.packages = installed;
        this.pendingPaths = pending;
    }

    public void setResidualScanner(PathUtils scanner) {
        this.residualScanner = scanner;
    }

    /** The items the rule database found in prepare(); empty without the database. */
    public List<ScanResult2> getResults() {
        return results;
    }

    /**
     * Reads the storage roots and lets the rule database match the folders of the roots. Without
     * the database (native library or rule file missing) no rule items are found.
     */
    public void prepare() {
        roots.clear();
        if (volumes != null) {
            for (MediaVolume volume : volumes) {
                roots.add(volume.path);
            }
        }
        results = new ArrayList<ScanResult2>();
        TrashCacheDatabase db = new TrashCacheDatabase(context);
        try {
            scanState = db.isReady();
            if (scanState && !isCancelled() && roots.size() > 0) {
                List<ScanResult2> found = db.collectResults(FolderScanner.scanFolders(context, roots));
                if (found != null) {
                    results.addAll(found);
                }
            }
        } catch (Exception e) {
            // the rule items found so far are kept
        } finally {
            db.close();
        }
    }

    public void start() {
        trashScanner = new TrashScanner(context, this);
        backupScanner = new BackupScanner(context, this, 2);
        videoCollector = new CacheVideoCollector(context, this);

        boolean trash = CleanScanner.containsCode(types, 36);
        ArrayList<ScanResult2> measured = new ArrayList<ScanResult2>();

        // rule items of installed packages; those of other packages are the residual scan's
        for (ScanResult2 item : results) {
            if (323 != item.type) {
                if (!isInstalled(item.packageNames)) {
                    continue;
                }
                item.type = 321;
            }
            if (CleanScanner.containsCode(types, item.type)) {
                measured.add(item);
            }
        }
        if (CleanScanner.containsCode(types, 321) && pendingPaths != null) {
            new AppCacheScanner(context).scanExternalData(roots, measured, pendingPaths);
        }
        if (trash) {
            List<ScanResult2> logs = new ArrayList<ScanResult2>();
            trashScanner.collectLogs(logs, roots);
            measured.addAll(logs);
        }

        ArrayList<File> folders = new ArrayList<File>();
        ArrayList<String> folderRoots = new ArrayList<String>();
        for (String root : roots) {
            List<ScanResultItem> items = listItems(root, MAX_ENTRIES, null);
            if (items == null) {
                continue;
            }
            for (ScanResultItem item : items) {
                if (item.isFile()) {
                    checkFile(item, root, root);
                } else if (item.isDirectory() && !skipFolder(root + File.separator + item.path)) {
                    folders.add(new File(root, item.path));
                    folderRoots.add(root);
                }
            }
        }
        total = folders.size() + measured.size();
        for (int i = 0; i < folders.size() && !isCancelled(); i++) {
            File folder = folders.get(i);
            step(folder.getAbsolutePath());
            if ("LOST.DIR".equals(folder.getName())) {
                if (trash) {
                    collectLost(folder);
                }
            } else {
                walk(folder, folderRoots.get(i), 1);
            }
        }
        if (trash && !isCancelled()) {
            for (String root : roots) {
                trashScanner.scanThumbnails(root, volumes);
            }
            trashScanner.loadExtraItems();
        }

        fillPackageInfo(roots, measured);

        if (!isCancelled()) {
            for (ScanResult2 item : trashScanner.getItems()) {
                onResult(item);
            }
        }
        trashScanner.release();
        backupScanner.close();
        onFinish(isCancelled() ? 0 : 1);
    }

    /**
     * Every entry of a LOST.DIR folder is a lost file.
     */
    private void collectLost(File folder) {
        List<ScanResultItem> items = listItems(folder.getAbsolutePath(), MAX_ENTRIES, null);
        if (items != null) {
            for (ScanResultItem item : items) {
                trashScanner.addLostFile(false, item, folder.getAbsolutePath() + File.separator + item.path);
            }
        }
    }

    private void walk(File dir, String root, int depth) {
        if (isCancelled() || depth > MAX_DEPTH) {
            return;
        }
        String dirPath = dir.getAbsolutePath();
        List<ScanResultItem> items = listItems(dirPath, MAX_ENTRIES, null);
        if (items == null) {
            return;
        }
        String relDir = dirPath.substring(root.length());
        if (relDir.startsWith(File.separator)) {
            relDir = relDir.substring(1);
        }
        boolean dataDir = "android/data".equals(relDir.toLowerCase(Locale.US));
        for (ScanResultItem item : items) {
            if (isCancelled()) {
                return;
            }
            if (item.isFile()) {
                checkFile(item, dirPath, root);
            } else if (item.isDirectory()) {
                String path = dirPath + File.separator + item.path;
                if (skipFolder(path)) {
                    continue;
                }
                // the data folder of a package that is not installed is left over from it
                if (dataDir && residualScanner != null && packages != null
                        && !packages.contains(item.path)) {
                    residualScanner.addFolder(item.path, relDir + File.separator + item.path);
                    continue;
                }
                walk(new File(path), root, depth + 1);
            }
        }
    }

    private void checkFile(ScanResultItem item, String dirPath, String root) {
        String filePath = dirPath + File.separator + item.path;
        String relDir = dirPath.length() > root.length() ? dirPath.substring(root.length() + 1)
                : File.separator;
        if (CleanScanner.containsCode(types, 36)) {
            trashScanner.addTempFile(false, item, filePath);
        }
        if (CleanScanner.containsCode(types, 34) && item.path.toLowerCase(Locale.US).endsWith(".apk")) {
            backupScanner.collectApk(false, relDir, filePath, null);
        } else if (CleanScanner.containsCode(types, 35)) {
            videoCollector.collect(false, item, relDir, filePath);
        }
    }

    /** Folders named .tmfs and other storage roots mounted inside this one are not walked. */
    private boolean skipFolder(String path) {
        return ".tmfs".equals(new File(path).getName()) || roots.contains(path);
    }

    private boolean isInstalled(List<String> names) {
        if (names == null || packages == null) {
            return false;
        }
        for (String name : names) {
            if (packages.contains(name)) {
                return true;
            }
        }
        return false;
    }

    private synchronized void step(String path) {
        progress++;
        notifyPathFound(progress, Math.max(total, progress), path);
    }

    /**
     * Results of the single-file scanners and of the measured items go to the listener, unless
     * the scan is cancelled.
     */
    @Override
    public void onResult(ScanResult2 scanResult) {
        if (!isCancelled() && resultListener != null) {
            resultListener.onResult(scanResult);
        }
    }

    /**
     * Measures the items (relative paths under the roots) in a thread pool, one DeferredScanTask
     * each, and waits for them. With a ScanCache set, its entries are saved afterwards.
     */
    public void fillPackageInfo(ArrayList<String> dirs, List<ScanResult2> items) {
        synchronized (this) {
            total = Math.max(total, progress + items.size());
        }
        int threads = Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors()));
        ExecutorService service = new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());
        for (ScanResult2 item : items) {
            service.execute(new DeferredScanTask(this, dirs, item));
        }
        service.shutdown();
        try {
            service.awaitTermination(600L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
        if (callback != null) {
            callback.saveEntries();
        }
    }

    /**
     * Measures one item under every root: its children (each by its path) or its own path. An item with children is reported when a child holds data, and keeps only those
     * children; other items are reported when they hold data, residue (33) also when its folder
     * merely exists.
     */
    void processDeferred(ArrayList dirs, ScanResult2 item) {
        @SuppressWarnings("unchecked")
        List<String> rootDirs = (List<String>) dirs;
        boolean found = false;
        if (item.children != null && item.children.size() > 0) {
            long size = 0;
            long count = 0;
            for (ScanResult2 child : new ArrayList<ScanResult2>(item.children)) {
                if (isCancelled()) {
                    return;
                }
                measureItem(child, rootDirs);
                size += child.size;
                count += child.fileCount;
            }
            for (int i = item.children.size() - 1; i >= 0; i--) {
                if (item.children.get(i).size == 0) {
                    item.children.remove(i);
                }
            }
            item.size = size;
            item.fileCount = count;
            item.sizeKnown = true;
            found = item.children.size() > 0;
        } else {
            boolean exists = measureItem(item, rootDirs);
            found = item.size > 0 || (exists && 33 == item.type);
        }
        step(TextUtils.isEmpty(item.desc) ? item.path : item.desc);
        if (found) {
            onResult(item);
        }
    }

    private boolean measureItem(ScanResult2 item, List<String> rootDirs) {
        boolean exists = false;
        String path = item.path;
        if (!TextUtils.isEmpty(path)) {
            for (String root : rootDirs) {
                if (isCancelled()) {
                    return exists;
                }
                File file = new File(root + File.separator + path);
                if (file.isDirectory()) {
                    long[] sizes = measure(file);
                    item.size += sizes[0];
                    item.fileCount += sizes[1];
                    exists = true;
                } else if (file.isFile()) {
                    item.size += file.length();
                    item.fileCount++;
                    exists = true;
                }
            }
        }
        item.sizeKnown = true;
        return exists;
    }

    /**
     * The total size and file count of a folder and its sub folders (at most MAX_MEASURED_DIRS
     * folders, MAX_DEPTH deep). Folders with more than 20 entries and no sub folders are stored in
     * the ScanCache, and taken from it without listing while their modification time is the same.
     */
    private long[] measure(File dir) {
        long size = 0;
        long count = 0;
        LinkedList<File> queue = new LinkedList<File>();
        LinkedList<Integer> depths = new LinkedList<Integer>();
        queue.add(dir);
        depths.add(1);
        int visited = 0;
        while (!queue.isEmpty() && visited++ < MAX_MEASURED_DIRS && !isCancelled()) {
            File folder = queue.poll();
            int depth = depths.poll();
            String path = folder.getAbsolutePath();
            if (callback != null) {
                CacheEntry entry = callback.getEntry(path);
                if (entry != null) {
                    if (entry.leafCount == 0 && folder.isDirectory()
                            && folder.lastModified() == entry.lastModified) {
                        count += entry.ms;
                        size += entry.fileLength;
                        continue;
                    }
                    callback.removeEntry(path);
                }
            }
            List<ScanResultItem> items = listItems(path, MAX_ENTRIES, null);
            if (items == null) {
                continue;
            }
            long dirSize = 0;
            long dirCount = 0;
            int subDirs = 0;
            for (ScanResultItem item : items) {
                if (item.isFile()) {
                    dirSize += item.size;
                    dirCount++;
                } else if (item.isDirectory()) {
                    subDirs++;
                    if (depth < MAX_DEPTH) {
                        queue.add(new File(folder, item.path));
                        depths.add(depth + 1);
                    }
                }
            }
            size += dirSize;
            count += dirCount;
            if (callback != null && items.size() > 20 && subDirs == 0) {
                callback.putEntry(path, dirCount, dirSize, subDirs, true);
            }
        }
        return new long[] { size, count };
    }

    /**
     * Lists a folder with java.io.File: one entry per child (name, type 1 folder / 0 file, size,
     * modification time), at most max entries. total, when given, receives the size of the listed
     * files. Null when the folder can't be listed.
     */
    public static List<ScanResultItem> listItems(String dir, int max, long[] total) {
        if (total != null) {
            total[0] = 0;
        }
        String[] names = new File(dir).list();
        if (names == null) {
            return null;
        }
        List<ScanResultItem> items = new ArrayList<ScanResultItem>(Math.min(names.length, max));
        for (String name : names) {
            if (items.size() >= max) {
                break;
            }
            File file = new File(dir, name);
            ScanResultItem item = new ScanResultItem();
            item.path = name;
            item.type = file.isDirectory() ? 1 : 0;
            item.size = item.type == 0 ? file.length() : 0;
            item.timestamp = file.lastModified();
            if (total != null) {
                total[0] += item.size;
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Adds to children the items the path rules give for the item's path (lowerPath), each filled
     * from the item. Returns the merged list: children when given, else the rule items (or null).
     */
    public static List<ScanResult2> matchApkFiles(ArrayList<String> dirs, PathMatcher matcher,
            ScanResult2 item, String packageName, String lowerPath, List<ScanResult2> children,
            TrashCacheDatabase db) {
        if (matcher == null || lowerPath == null) {
            return children;
        }
        List<PathMatch> matches = matcher.findByPath(lowerPath);
        if (matches == null || matches.size() == 0) {
            return children;
        }
        List<ScanResult2> added = new ArrayList<ScanResult2>();
        for (PathMatch match : matches) {
            ScanResult2 child = new ScanResult2();
            child.path = match.path;
            child.matchedValue = match.value;
            child.matched = true;
            db.fillItem(item, child, packageName, match.value);
            added.add(child);
        }
        if (children == null) {
            return added;
        }
        children.addAll(added);
        return children;
    }

    /**
     * The item without what the user keeps (ApkCache white list): null when the item itself is
     * kept or all its children are; else the item with the kept children removed.
     */
    public static ScanResult2 toPackageItem(ApkCache apkCache, ScanResult2 item) {
        if (apkCache.isIgnored(item)) {
            return null;
        }
        if (item.children == null || item.children.size() == 0) {
            return item;
        }
        List<ScanResult2> kept = new ArrayList<ScanResult2>();
        for (ScanResult2 child : item.children) {
            if (!apkCache.isIgnored(child)) {
                kept.add(child);
            }
        }
        if (kept.size() == 0) {
            return null;
        }
        item.children = kept;
        return item;
    }
}
