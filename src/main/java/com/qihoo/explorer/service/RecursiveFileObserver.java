/*
 * Watches a tree of local directories by giving each directory its own DirectoryObserver, since
 * one FileObserver covers a single directory. It keeps the scanned file table in step with file
 * creations, deletions and moves. startWatching walks the tree from the tracked paths, after which
 * events arrive here from the child observers as full paths. New subdirectories gain an observer,
 * and deleted or moved directories lose theirs. The tracked path list and the observer list change
 * together and must stay in step.
 */
package com.qihoo.explorer.service;

import android.os.FileObserver;
import android.util.Log;

import com.qihoo.explorer.database.ScanNewDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 监听本地文件变动
 */
public final class RecursiveFileObserver extends FileObserver {
    // 需要监控的文件夹列表
    private List<String> watchedPaths;
    /**
     * Holds one observer per watched directory. Null means the tree is not being watched, which
     * startWatching and stopWatching test.
     */
    private List<DirectoryObserver> watchers;
    // 监控对象的根路径
    private String rootPath;
    // 监控的事件
    private int eventMask;
    /**
     * Covers creations, deletions, completed writes and moves, including the deletion or moving of
     * a watched directory itself.
     */
    public static int DEFAULT_MASK = FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.CLOSE_WRITE
            | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.MOVE_SELF | FileObserver.CREATE
            | FileObserver.CREATE;
    // Flag bit of an event on a directory (FileObserver.ISDIR is hidden from the SDK).
    private static final int ISDIR = 0x40000000;

    private RecursiveFileObserver(String path) {
        this(path, FileObserver.ALL_EVENTS);
    }

    private RecursiveFileObserver(String path, int mask) {
        super(path, mask);
        rootPath = path;
        eventMask = mask;
    }

    /**
     * The caller's list is stored as is and grows in place as subdirectories are found.
     */
    public RecursiveFileObserver(String rootPath, List<String> vlist) {
        super(rootPath, DEFAULT_MASK);
        this.rootPath = rootPath;
        watchedPaths = vlist;
        this.eventMask = DEFAULT_MASK;
    }

    /**
     * A file qualifies only if its absolute path is not tracked yet, it exists, it is a directory,
     * and it is not . or ... The tracked check keeps a directory from getting a second observer.
     */
    private boolean isWatchable(File file) {
        boolean ret = false;
        String path = file.getAbsolutePath();
        if (!watchedPaths.contains(path)) {
            if (file.exists()) {
                if (file.isDirectory()) {
                    if (!file.getName().equals(".") && !file.getName().equals("..")) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    private boolean isTracked(String path) {
        boolean ret = false;
        if (watchedPaths.contains(path)) {
            ret = true;
        }
        return ret;
    }

    /**
     * The path is tracked before the observer starts, and the observer is kept in the list so
     * stopWatching can stop it.
     */
    private void addDirectory(File file) {
        if (isWatchable(file)) {
            watchedPaths.add(file.getAbsolutePath());
            DirectoryObserver dob = new DirectoryObserver(this, file.getAbsolutePath(), eventMask);
            dob.startWatching();
            watchers.add(dob);
        }
    }

    /**
     * Child observers report events on their own directory as a path ending in "/null". For
     * example, "/sdcard/DCIM/null" becomes "/sdcard/DCIM/" and then "/sdcard/DCIM". A path that
     * does not end in "/" after the first step is left untouched.
     */
    private void removeDirectory(String path) {
        if (path.endsWith("null")) {
            path = path.substring(0, path.lastIndexOf("null"));
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
            watchedPaths.remove(path);
            // The loop breaks right after the removal, because continuing to iterate a list
            // changed inside a for-each would throw ConcurrentModificationException.
            for (DirectoryObserver dob : watchers) {
                if (dob.path.equals(path)) {
                    dob.stopWatching();
                    watchers.remove(dob);
                    break;
                }
            }
        }
    }

    /**
     * Keeps the scanned file table in step with the disk: a created or moved-in file is added, a
     * deleted or moved-out one is removed.
     */
    private void onFileChanged(int event, String path) {
        ScanNewDatabase database = ScanNewDatabase.defaultDbName();
        if (event == FileObserver.CREATE || event == FileObserver.MOVED_TO) {
            database.addFile(path);
            database.notifyChanged();
        } else {
            database.deleteByPath(path);
            database.defaultDbVersion();
        }
    }

    @Override
    public final void onEvent(int event, String path) {
        // Cases match the whole event value, so an event carrying extra flag bits lands in
        // default. Only CREATE, DELETE, MOVED_FROM and MOVED_TO reach onFileChanged.
        switch (event) {
            case FileObserver.ACCESS:
                Log.i("RecursiveFileObserver", "ACCESS: " + path);
                break;
            case FileObserver.ATTRIB:
                Log.i("RecursiveFileObserver", "ATTRIB: " + path);
                break;
            case FileObserver.CLOSE_NOWRITE:
                Log.i("RecursiveFileObserver", "CLOSE_NOWRITE: " + path);
                break;
            case FileObserver.CLOSE_WRITE:
                Log.i("RecursiveFileObserver", "CLOSE_WRITE: " + path);
                break;
            case FileObserver.CREATE:
                onFileChanged(event, path);
                Log.i("RecursiveFileObserver", "CREATE: " + path);
                break;
            case FileObserver.DELETE:
                onFileChanged(event, path);
                Log.i("RecursiveFileObserver", "DELETE: " + path);
                break;
            case FileObserver.MODIFY:
                Log.i("RecursiveFileObserver", "MODIFY: " + path);
                break;
            case FileObserver.OPEN:
                Log.i("RecursiveFileObserver", "OPEN: " + path);
                break;
            case FileObserver.MOVED_FROM:
                onFileChanged(event, path);
                Log.i("RecursiveFileObserver", "MOVED_FROM: " + path);
                break;
            case FileObserver.MOVED_TO:
                onFileChanged(event, path);
                Log.i("RecursiveFileObserver", "MOVED_TO: " + path);
                break;
            // A new subdirectory, flagged with ISDIR, gets its own observer at once so that events
            // inside it are reported. It is not passed to onFileChanged.
            case FileObserver.CREATE | ISDIR:
                // add watcher
                File file = new File(path);
                if (isWatchable(file)) {
                    watchedPaths.add(file.getAbsolutePath());
                    DirectoryObserver dob = new DirectoryObserver(this, file.getAbsolutePath(), eventMask);
                    dob.startWatching();
                    watchers.add(dob);
                }
                Log.i("RecursiveFileObserver", "CREATEDIR: " + path);
                break;
            case FileObserver.DELETE_SELF:
                // Drops the vanished directory from the tracked list and stops its observer. See
                // removeDirectory for the path form.
                removeDirectory(path);
                Log.i("RecursiveFileObserver", "DELETE_SELF: " + path);
                break;
            case FileObserver.MOVE_SELF:
                removeDirectory(path);
                Log.i("RecursiveFileObserver", "MOVE_SELF: " + path);
                break;
            default:
                Log.i("RecursiveFileObserver", "DEFAULT(" + event + " : " + path);
                break;
        }
    }

    /**
     * Builds the tree only when not already watching, so a repeated call does nothing until
     * stopWatching. The root's own watch is not started here, so events come only from the child
     * observers.
     */
    @Override
    public final void startWatching() {
        if (watchers == null) {
            watchers = new ArrayList<DirectoryObserver>();
            // Depth-first walk with an explicit stack seeded from the tracked paths. Each popped
            // directory gets an observer, and each watchable child is tracked as it is pushed, so
            // no directory is queued twice.
            Stack<String> stack = new Stack<String>();
            for (String string : watchedPaths) {
                stack.push(string);
            }
            while (!stack.isEmpty()) {
                String parent = stack.pop();
                watchers.add(new DirectoryObserver(this, parent, eventMask));
                File file = new File(parent);
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (isWatchable(f)) {
                            stack.push(f.getAbsolutePath());
                            watchedPaths.add(f.getAbsolutePath());
                        }
                    }
                }
            }
            // Observers start only after the whole walk has finished.
            for (int i = 0; i < watchers.size(); i++) {
                (watchers.get(i)).startWatching();
            }
        }
    }

    @Override
    public final void stopWatching() {
        if (watchers != null) {
            for (int i = 0; i < watchers.size(); i++) {
                (watchers.get(i)).stopWatching();
            }
            // Nulling the list lets a later startWatching rebuild the tree. Tracked paths are
            // kept, so that walk is seeded from every directory found before.
            watchers.clear();
            watchers = null;
        }
    }
}
