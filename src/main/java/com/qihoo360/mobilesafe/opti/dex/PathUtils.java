package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The residual part of a scan (CleanScanner.runPipeline): what packages that are no longer
 * installed left on the storage (type 33). Its items are the rule items of the local scan whose
 * packages are all missing (with their sub items from the rule database) and the Android/data
 * folders of missing packages that the local walk hands over (addFolder). start() measures them
 * and reports those that exist.
 */
public class PathUtils extends BaseScanner {

    private ScanCache callback;
    private List<MediaVolume> volumes;
    private final ArrayList<String> roots = new ArrayList<String>();
    private List<String> packages;
    private List<ScanResult2> ruleItems;
    private boolean ruleReady;
    private final List<ScanResult2> residues = new ArrayList<ScanResult2>();
    private AppScanner measurer;

    public PathUtils(Context context) {
        super(context);
        tag = PathUtils.class.getSimpleName();
    }

    public void setCallback(ScanCache cache) {
        this.callback = cache;
    }

    /**
     * @param entries the storage volumes
     * @param installed the installed package names
     * @param items the rule items the local scan found
     * @param ready whether the rule database was ready (its sub items are built only then)
     */
    public void setInputs(List<MediaVolume> entries, List<String> installed, List<ScanResult2> items,
            boolean ready) {
        this.volumes = entries;
        this.packages = installed;
        this.ruleItems = items;
        this.ruleReady = ready;
    }

    /**
     * Takes the rule items whose packages are all missing as residue and builds their sub items.
     */
    public void prepare() {
        roots.clear();
        if (volumes != null) {
            for (MediaVolume volume : volumes) {
                roots.add(volume.path);
            }
        }
        residues.clear();
        if (ruleItems == null || !ruleReady) {
            return;
        }
        TrashCacheDatabase db = new TrashCacheDatabase(context);
        try {
            PathMatcher matcher = new PathMatcher(context);
            matcher.specPaths = roots;
            for (ScanResult2 item : ruleItems) {
                if (isCancelled()) {
                    return;
                }
                if (323 == item.type || isInstalled(item.packageNames)) {
                    continue;
                }
                String packageName = item.packageNames != null && item.packageNames.size() > 0
                        ? item.packageNames.get(0) : null;
                item.type = 33;
                List<ScanResult2> children = db.buildSubItemsSafe(item, packageName, roots, matcher);
                children = AppScanner.matchApkFiles(roots, matcher, item, packageName,
                        item.path != null ? item.path.toLowerCase(Locale.US) : null, children, db);
                if (children != null) {
                    for (ScanResult2 child : children) {
                        child.type = 33;
                    }
                    item.children = db.addOtherItem(item, roots, children);
                }
                if (CleanScanner.containsCode(types, 33)) {
                    residues.add(item);
                }
            }
        } catch (Exception e) {
            // the residue found so far is kept
        } finally {
            db.close();
        }
    }

    /**
     * A data folder (path relative to the storage root) of a package that is not installed.
     * Several roots holding the same folder give one item.
     */
    public synchronized void addFolder(String packageName, String relativePath) {
        if (!CleanScanner.containsCode(types, 33)) {
            return;
        }
        for (ScanResult2 item : residues) {
            if (relativePath.equalsIgnoreCase(item.path)) {
                return;
            }
        }
        ScanResult2 item = new ScanResult2();
        item.type = 33;
        item.path = relativePath;
        item.packageName = packageName;
        item.packages = new ArrayList<String>(1);
        item.packages.add(packageName);
        item.desc = ApkInfoUtils.getString(context, "sysclear_trash_uninstalled_cache", "缓存残留 ");
        item.level = 1;
        residues.add(item);
    }

    public void start() {
        measurer = new AppScanner(context);
        measurer.setCallback(callback);
        measurer.configure(type, types, resultListener);
        if (!isCancelled()) {
            List<ScanResult2> items;
            synchronized (this) {
                items = new ArrayList<ScanResult2>(residues);
            }
            measurer.fillPackageInfo(roots, items);
        }
        onFinish(isCancelled() ? 0 : 1);
    }

    @Override
    public void cancel() {
        if (measurer != null) {
            measurer.cancel();
        }
        super.cancel();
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

    /**
     * The path below its storage root, given the root's length: "/sdcard/360/download" with 7
     * gives "360/download". A path no longer than the root gives "".
     */
    public static String getPathKey(String path, int rootLength) {
        if (TextUtils.isEmpty(path) || path.length() <= rootLength) {
            return "";
        }
        String key = path.substring(rootLength);
        while (key.startsWith(File.separator)) {
            key = key.substring(1);
        }
        return key;
    }
}
