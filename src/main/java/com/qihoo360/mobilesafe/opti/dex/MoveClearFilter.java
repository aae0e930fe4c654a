package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * "Move clear" (TrashManager2 extra MoveClear=1): files under a storage root are not deleted one
 * by one during the clear but moved (a rename on the same volume) into a holding folder of that
 * root; commit() at the end of the clear deletes the holding folders.
 */
public class MoveClearFilter {
    private static final String HOLD_DIR = ".clear_move_tmp";

    private final ArrayList<String> rootDirs;
    private final ArrayList<File> holdDirs = new ArrayList<File>();
    private long serial = 0;

    public MoveClearFilter(Context context) {
        ArrayList<String> roots = CryptoIo.getStoragePaths(context);
        rootDirs = roots != null ? roots : new ArrayList<String>();
    }

    /**
     * The storage roots the clear works on.
     */
    public ArrayList<String> getRootDirs() {
        return rootDirs;
    }

    /**
     * A path can be moved when it lies under one of the roots (and is not the root itself).
     */
    public boolean accepts(String path) {
        return findRoot(path) != null;
    }

    /**
     * Moves the file or folder into the holding folder of its root. If it cannot be moved there,
     * it is deleted in place.
     */
    public boolean delete(File file) {
        String root = findRoot(file.getAbsolutePath());
        if (root != null) {
            File hold = new File(root, HOLD_DIR);
            if (hold.isDirectory() || hold.mkdirs()) {
                if (!holdDirs.contains(hold)) {
                    holdDirs.add(hold);
                }
                File target = new File(hold, System.currentTimeMillis() + "_" + (serial++) + "_" + file.getName());
                if (file.renameTo(target)) {
                    return true;
                }
            }
        }
        return file.delete();
    }

    /**
     * Deletes the holding folders with everything moved into them.
     */
    public void commit() {
        for (File hold : holdDirs) {
            deleteRecursive(hold);
        }
        holdDirs.clear();
    }

    private String findRoot(String path) {
        if (path == null) {
            return null;
        }
        for (String root : rootDirs) {
            String prefix = root.endsWith(File.separator) ? root : root + File.separator;
            if (path.startsWith(prefix) && path.length() > prefix.length()) {
                return root;
            }
        }
        return null;
    }

    private static void deleteRecursive(File file) {
        // A link moved into the holding folder is removed itself; what it points at is left alone.
        File[] children = BaseCleaner.isLink(file) ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }
}
