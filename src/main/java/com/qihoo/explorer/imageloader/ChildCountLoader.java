/*
 * Counts the children of folders on a fixed thread pool and reports each count on the thread that
 * created the loader. getFolderSize returns a cached count or queues a FolderCountTask. The task
 * calls deliverSize, which counts through FileUtils.countChildren and posts a FolderSizeResult to
 * FolderCountHandler, which invokes the SizeCallback. Pausing, waking and the visible range work
 * through the shared lock and flags. start must run first, or queued tasks are dropped.
 */
package com.qihoo.explorer.imageloader;

import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.explorer.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ChildCountLoader {
    /**
     * Must equal the literal 101 that FolderCountHandler switches on.
     */
    private static final int MSG_FOLDER_SIZE = 101;
    public static final String TAG = "AsyncCountFolderLoader";
    ExecutorService executor = null;
    final Handler handler = new FolderCountHandler(this);
    Object lock = new Object();
    boolean loadAll = true;
    boolean running = true;
    private HashMap<String, Long> sizeCache = new HashMap<>();
    int visibleEnd = 0;
    int visibleStart = 0;

    private void submit(Runnable task) {
        if (this.executor != null) {
            this.executor.execute(task);
        }
    }

    /**
     * Runs on a pool thread; loadSubs is passed to countChildren unchanged.
     */
    void deliverSize(String path, boolean loadSubs, SizeCallback listener) {
        this.handler.obtainMessage(MSG_FOLDER_SIZE, new FolderSizeResult(FileUtils.countChildren(new File(path), loadSubs), path, listener)).sendToTarget();
    }

    private void clearCache() {
        this.sizeCache.clear();
    }

    private void resumeAll() {
        this.running = true;
        this.loadAll = true;
    }

    private void ensureExecutor() {
        if (this.executor == null) {
            this.executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
        }
    }

    private void shutdownExecutor() {
        if (this.executor != null) {
            this.executor.shutdownNow();
            this.executor = null;
        }
    }

    /**
     * Returns -1 when the path is empty, the listener is null, or the path is not cached; in the
     * last case the count arrives later through the listener. A cached count is returned without
     * queueing anything.
     */
    public final long getFolderSize(int pos, String path, boolean loadSubs, SizeCallback listener) {
        long totalSize = -1;
        if (!TextUtils.isEmpty(path) && listener != null) {
            if (this.sizeCache.containsKey(path)) {
                totalSize = this.sizeCache.get(path).longValue();
            } else {
                submit(new FolderCountTask(this, path, loadSubs, listener, pos));
            }
        }
        return totalSize;
    }

    /**
     * Later tasks wait on lock until wakeUp, and full loading stays off until start.
     */
    public final void pause() {
        this.running = false;
        this.loadAll = false;
    }

    /**
     * Both bounds are inclusive; a reversed range is ignored.
     */
    public final void setVisibleRange(int startPos, int endPos) {
        if (startPos <= endPos) {
            this.visibleStart = startPos;
            this.visibleEnd = endPos;
        }
    }

    /**
     * After a pause, only tasks whose position lies between visibleStart and visibleEnd deliver.
     */
    public final void wakeUp() {
        this.running = true;
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }

    public final void start() {
        this.running = true;
        this.loadAll = true;
        // Two threads per processor, for example 8 on four cores.
        if (this.executor == null) {
            this.executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
        }
    }

    /**
     * Interrupts running tasks and drops queued ones; start creates a new pool.
     */
    public final void stop() {
        if (this.executor != null) {
            this.executor.shutdownNow();
            this.executor = null;
        }
    }
}
