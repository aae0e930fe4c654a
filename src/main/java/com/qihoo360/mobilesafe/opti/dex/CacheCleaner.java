/*
 * Finds cached app leftovers for a list of keyword paths and deletes the selected ones under every
 * storage root. scan looks each path up in TrashCacheDatabase, keeps entries that pass queryTrash,
 * builds their file children, wraps them as package items, merges them, then drops items ApkCache
 * ignores and preselects those at level 2. clean walks the list it is given and, for each storage
 * root, passes every selected child path (or the selected item itself when it has no children) to
 * cleanPath, reporting 1 or 0 through the progress listener. mResults and mPaths are shared by
 * both calls and overwritten by each.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheCleaner extends BaseCleaner {
    /**
     * Holds the last scan result, or the list last passed to clean; scan returns it unchanged when
     * it has nothing to scan.
     */
    private List<ScanResult2> mResults;
    private ArrayList<String> mPaths;
    private List<String> mSpecPaths = null;

    public CacheCleaner(Context context) {
        super(context);
        // The ClearConfig singleton is initialised here, before any scan or clean runs.
        tag = CacheCleaner.class.getSimpleName();
        ClearConfig.getInstance().init(context);
    }

    /**
     * Matches for path, minus entries of category 10, entries without aliases, and entries that
     * share the package with another installed alias. If db is null the result is an empty list.
     * If an exception occurs, the list is returned with the removals made so far.
     */
    private List<ScanResult2> queryTrash(String path, TrashCacheDatabase db) {
        List<ScanResult2> doc = new ArrayList<ScanResult2>();
        try {
            if (db != null) {
                doc = db.searchByKeyword(path);
                if (doc != null) {
                    // The loop runs backwards so that remove(i) never shifts an entry that has not
                    // been visited yet.
                    for (int i = doc.size() - 1; i >= 0; i--) {
                        ScanResult2 item = doc.get(i);
                        if (10 == item.category) {
                            doc.remove(i);
                            continue;
                        }
                        List<String> aliases = item.aliases;
                        if (aliases == null) {
                            doc.remove(i);
                            continue;
                        }
                        // Only items with two or more aliases are checked. For example, with
                        // aliases [a, b], path a and b installed, the item is removed. A single
                        // alias never removes it here.
                        if (aliases.size() > 1) {
                            for (String alias : aliases) {
                                if (!path.equals(alias) && FileUtils.isInstalled(context, alias)) {
                                    doc.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // keep whatever has been collected so far
        }
        return doc;
    }

    public List<ScanResult2> scan(List<String> paths) {
        // A null or empty list, or no storage paths, returns the previous mResults (null on first
        // use) without resetting it.
        if (paths != null && paths.size() > 0) {
            mPaths = CryptoIo.getStoragePaths(context);
            if (mPaths == null) {
                return mResults;
            } else {
                mResults = new ArrayList<ScanResult2>();
            }
        } else {
            return mResults;
        }

        TrashCacheDatabase db = null;
        try {
            db = new TrashCacheDatabase(context);
            PathMatcher matcher = new PathMatcher(context);
            mSpecPaths = CryptoIo.getStoragePaths(context);
            matcher.specPaths = mSpecPaths;
            ApkCache apkCache = ApkCache.getInstance(context);
            for (String path : paths) {
                List<ScanResult2> apkCandidates = queryTrash(path, db);
                if (apkCandidates != null) {
                    for (ScanResult2 item : apkCandidates) {
                        String fname = item.path.toLowerCase();
                        // Type 33 is set on the candidate and on its apk children. clean also
                        // passes category 33, which is not one of 32, 321 or 323, so cleanPath
                        // does not spare .apk files here.
                        item.type = 33;
                        // buildSubItemsSafe proposes the children; matchApkFiles then gets that
                        // list and returns the list that is used.
                        List<ScanResult2> apkFiles = db.buildSubItemsSafe(item, path, mPaths, matcher);
                        apkFiles = AppScanner.matchApkFiles(mPaths, matcher, item, path, fname,
                                apkFiles, db);
                        if (apkFiles != null) {
                            for (ScanResult2 apkItem : apkFiles) {
                                apkItem.type = 33;
                            }
                            // The item's children are replaced by what addOtherItem returns for
                            // the apk list.
                            item.children = db.addOtherItem(item, mPaths, apkFiles);
                        }
                    }
                    ArrayList<ScanResult2> packageItems = new ArrayList<ScanResult2>();
                    if (apkCandidates != null) {
                        for (ScanResult2 item : apkCandidates) {
                            // Candidates for which toPackageItem returns null are left out of the
                            // result.
                            ScanResult2 parent = AppScanner.toPackageItem(apkCache, item);
                            if (parent != null) {
                                packageItems.add(parent);
                            }
                        }
                    }
                    new AppScanner(context).fillPackageInfo(mPaths, packageItems);
                    mResults.addAll(packageItems);
                }
            }

        } catch (Exception e) {
            // Any exception discards all results and returns null; the finally block still closes
            // the database.
            return null;
        } finally {
            if (db != null) {
                db.close();
            }
        }

        AppCacheScanner scanner = new AppCacheScanner(context);
        // mResults was created above as an ArrayList, so the cast holds.
        mResults = scanner.mergeTrashItems((ArrayList<ScanResult2>) mResults);

        ApkCache apkCache = ApkCache.getInstance(context);
        // The cache is refreshed before isIgnored is asked about any item below.
        apkCache.refresh();

        if (mResults == null || mResults.size() <= 0)
            return mResults;

        String lastApk = "";
        // Backward iteration again, so removing entry i does not skip the one after it.
        for (int i = mResults.size() - 1; i >= 0; i--) {
            ScanResult2 si = mResults.get(i);
            if (TextUtils.isEmpty(lastApk)) {
                lastApk = si.name;
            }
            if (si.children != null) {
                for (int j = si.children.size() - 1; j >= 0; j--) {
                    ScanResult2 sii = si.children.get(j);
                    if (apkCache.isIgnored(sii)) {
                        si.children.remove(j);
                    } else {
                        // Only level-2 entries start selected; the others are skipped by clean
                        // unless selected elsewhere.
                        sii.selected = sii.level == 2;
                    }
                }
                // A parent whose children were all ignored is removed too.
                if (si.children.size() == 0) {
                    mResults.remove(i);
                }
            } else {
                if (apkCache.isIgnored(si)) {
                    mResults.remove(i);
                } else {
                    si.selected = si.level == 2;
                }
            }
        }

        return mResults;
    }

    public void clean(List<ScanResult2> data) {
        mResults = data;
        start();

        if (mResults != null) {
            mPaths = CryptoIo.getStoragePaths(context);
            if (mPaths == null) {
                return;
            }

            int pos = 0;
            int max = mResults.size();
            for (ScanResult2 item : mResults) {
                pos++;
                // notifyProgress runs once per root for each item, so with two roots the listener
                // sees each pos twice.
                for (String spec : mPaths) {
                    notifyProgress(pos, max, item);
                    if (item.children != null && item.children.size() != 0) {
                        for (ScanResult2 si : item.children) {
                            if (!si.selected) {
                                continue;
                            }
                            if (si.path != null && si.path.length() > 0) {
                                // excludePaths is copied per root. For example, root /sdcard
                                // and entry Foo/Bar become /sdcard/foo/bar, which cleanPath
                                // matches as a lowercase prefix.
                                List<String> specList = null;
                                if (si.excludePaths != null) {
                                    specList = new ArrayList<String>(si.excludePaths.size());
                                    for (int i = 0; i < si.excludePaths.size(); i++) {
                                        String srcSpec = si.excludePaths.get(i);
                                        srcSpec = srcSpec.toLowerCase();
                                        specList.add(spec + File.separator + srcSpec);
                                    }
                                }
                                String realPath = spec + File.separator + si.path;
                                // Media files are not spared (ignoreMediaExt true), timestamps are
                                // off, and spec is the base path, so the mount check and
                                // scanContext deletion apply per root.
                                cleanPath(realPath, true, true, 0, false, 33, false,
                                        false, 0, 0, spec, specList);
                            }
                        }
                    } else {
                        if (!item.selected) {
                            continue;
                        }
                        if (item.path != null && item.path.length() > 0) {
                            String realPath = spec + File.separator + item.path;
                            cleanPath(realPath, true, true, 0, false, 33, false,
                                    false, 0, 0, spec, null);
                        }
                    }

                    // break leaves only the root loop. Each later item still gets one progress
                    // call, while cleanPath returns at once because the job is cancelled.
                    if (isCancelled()) {
                        break;
                    }
                }
            }
        }
        // Reports 0 when cancelled and 1 otherwise. isCancelled is read before notifyResult
        // resets the state.
        notifyResult(isCancelled() ? 0 : 1);
    }
}
