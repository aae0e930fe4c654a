/*
 * Prepares an empty temporary folder under each storage root, then for each qualifying CleanItem
 * passes each of its directories and a target in that folder to TrashQueryManager.queryCount, and
 * on success rewrites the item's paths to the temporary location. process requires every root to
 * pass a write probe and clears the temp folders before touching any item; deleteTempDirs removes
 * the folders afterwards. Deletion walks directory trees through TrashQueryManager.queryItems.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ScanStateHandler {

    private static final String TAG = ScanStateHandler.class.getSimpleName();

    private final Context context;

    /**
     * A path relative to a storage root, under this app's package folder in android/data;
     * tempPathFor prefixes it with a root, while rewritten item paths keep it root-relative.
     */
    public static String getTempDir(Context context) {
        return "android" + File.separator + "data" + File.separator + context.getPackageName() + File.separator + ".360tctemp";
    }

    public ScanStateHandler(Context context) {
        this.context = context;
    }

    /**
     * Same as process but swallows any exception, leaving items as changed up to the point of
     * failure.
     */
    public void runSafely(List<CleanItem> cleanItemList, List<String> paths, ScanCallback callback) {
        try {
            this.process(cleanItemList, paths, callback);
        } catch (Exception e) {
        }
    }

    /**
     * Stops before touching any temp folder or item if any root fails the ensureDir probe. Only
     * items with resultType 321, or 33 when not ignored, depth at most 0, not exempt, sizeBytes of
     * at least 10 and no excludes list are processed.
     */
    public void process(List<CleanItem> cleanItemList, List<String> paths, ScanCallback callback) {
        // Roots keep their original spelling, since paths on the filesystem may be case-sensitive.
        // ensureDir still checks the original spelling.
        List tempPaths = new ArrayList();

        for (String s : paths) {
            tempPaths.add(s);
            if (!ensureDir(s)) {
                return;
            }
        }
        // Reverse string order, so '/storage/sdcard1' comes before '/storage/sdcard0'; every root
        // is still tried, and a later success writes the same root-independent path again.
        Collections.sort(tempPaths, Collections.reverseOrder());
        this.cleanTempDirs(tempPaths);
        for (CleanItem cleanItem : cleanItemList) {
            if ((cleanItem.resultType == 321 || cleanItem.resultType == 33) && !(cleanItem.resultType == 33 && cleanItem.ignored) && cleanItem.depth <= 0 && !cleanItem.exempt && cleanItem.sizeBytes >= 10L && cleanItem.excludes == null) {
                int moved = 0;
                File dir;
                if (cleanItem.paths != null) {
                    int size = cleanItem.paths.size();
                    int index = 0;
                    while (index < size) {
                        String itemPath = cleanItem.paths.get(index);
                        // The same sanitized name is used under every root's temp folder.
                        String tempName = FileUtils2.sanitizeName(itemPath);
                        Iterator rootIterator = tempPaths.iterator();
                        while (rootIterator.hasNext()) {
                            String root = (String) rootIterator.next();
                            dir = new File(root + File.separator + itemPath);
                            if (dir.isDirectory()) {
                                String target = tempPathFor(root) + File.separator + tempName;
                                // On success a 321 item gets mkdir called on its original
                                // location, while 33 items do not. The entry is replaced in place,
                                // and since copy() shares the paths list, other copies of the item
                                // see the change too.
                                if (copyDir(dir.getAbsolutePath(), target)) {
                                    if (cleanItem.resultType == 321) {
                                        dir.mkdir();
                                    }
                                    cleanItem.paths.set(index, getTempDir(this.context) + File.separator + tempName);
                                }
                            }
                        }
                        index += 1;
                    }
                } else {
                    String tempName = FileUtils2.sanitizeName(cleanItem.relativePath);
                    Iterator rootIterator = tempPaths.iterator();

                    while (rootIterator.hasNext()) {
                        String root = (String) rootIterator.next();
                        dir = new File(root + File.separator + cleanItem.relativePath);
                        if (dir.isDirectory()) {
                            String target = tempPathFor(root) + File.separator + tempName;
                            if (copyDir(dir.getAbsolutePath(), target)) {
                                if (cleanItem.resultType == 321) {
                                    dir.mkdir();
                                }
                                moved = 1;
                            }
                        }
                    }
                    // paths is set only when at least one root succeeded; otherwise it stays null
                    // and the item keeps its relativePath.
                    if (moved != 0) {
                        cleanItem.paths = new ArrayList();
                        cleanItem.paths.add(getTempDir(this.context) + File.separator + tempName);
                    }
                }
            }
        }
    }

    /**
     * For each root, empties its temp folder and then deletes the folder itself; roots without one
     * are skipped.
     */
    public void deleteTempDirs(List<String> paths) {
        TrashQueryManager macTrashDb = new TrashQueryManager(this.context);
        for (String str : paths) {
            File file = new File(tempPathFor(str));
            if (file.exists()) {
                deleteRecursively(file.getAbsolutePath(), macTrashDb);
                file.delete();
            }
        }
    }

    /**
     * Probes writability: if root/360/cleandroid/.tctempcheck is not already a directory, creates
     * it with mkdirs and deletes only that last folder, leaving its parents in place. Returns
     * false only when mkdirs fails.
     */
    private boolean ensureDir(String presentPath) {
        boolean flag = true;
        File f = new File(presentPath + File.separator + "360/cleandroid/.tctempcheck");
        if (!f.isDirectory()) {
            if (f.mkdirs()) {
                f.delete();
            } else {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Leaves each root with an empty temp folder: an existing folder has its contents deleted, a
     * file in its place is replaced by a folder, and a missing one is created. Any exception stops
     * the loop silently.
     */
    private void cleanTempDirs(List<String> roots) {
        try {
            TrashQueryManager macTrashDb = new TrashQueryManager(this.context);
            Iterator iterator = roots.iterator();
            while (iterator.hasNext()) {
                String str = (String) iterator.next();
                File file = new File(tempPathFor(str));
                if (file.isDirectory()) {
                    deleteRecursively(file.getAbsolutePath(), macTrashDb);
                } else if (file.isFile()) {
                    file.delete();
                    file.mkdirs();
                } else {
                    file.mkdirs();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reports success only when TrashQueryManager.queryCount on the source and target returns 0.
     */
    private boolean copyDir(String presentRoot, String desRoot) {
        return new TrashQueryManager(this.context).queryCount(presentRoot, desRoot) == 0;
    }

    private String tempPathFor(String presentRoot) {
        return presentRoot + File.separator + getTempDir(this.context);
    }

    /**
     * Breadth-first walk from presentRoot: files are deleted as they are listed, and each
     * subdirectory is inserted at the front of names, so directories are deleted newest-first,
     * children before parents. presentRoot itself is never deleted. Returns false if it is not a
     * directory or any subdirectory delete fails. R with R/a and R/a/b is visited R, a, b, giving
     * names [b, a].
     */
    private static boolean deleteRecursively(String presentRoot, TrashQueryManager trashQManager) {
        boolean flag = false;
        File file = new File(presentRoot);

        if (file.exists() && file.isDirectory()) {
            List cache = new ArrayList();
            List names = new ArrayList();

            // Trims one trailing separator so joined child paths don't contain a doubled
            // separator.
            if (presentRoot.endsWith(File.separator)) {
                presentRoot = presentRoot.substring(0, presentRoot.length() - 1);
            }
            cache.add(presentRoot);

            int i = 0;
            while (!cache.isEmpty()) {
                String cur = (String) cache.remove(0);
                // The first entry is presentRoot itself, so skipping it keeps the root out of
                // names.
                if (i > 0) {
                    names.add(0, cur);
                }
                i++;
                List items = trashQManager.queryItems(cur);
                if (items != null) {

                    Iterator iter = items.iterator();
                    while (iter.hasNext()) {
                        TrashItem item = (TrashItem) iter.next();
                        String path = cur + File.separator + item.path;
                        if (item.isDirectory()) {
                            cache.add(path);
                        } else if (item.isFile()) {
                            File tempFile = new File(path);
                            if (tempFile.isFile()) {
                                tempFile.delete();
                            }
                        }
                    }
                }
            }
            flag = true;
            Iterator iter = names.iterator();
            while (iter.hasNext()) {
                if (!new File((String) iter.next()).delete()) {
                    flag = false;
                }
            }
        }
        return flag;
    }
}
