/*
 * Looks up display names for package names off the UI thread and caches each non-null result.
 * getAppName answers from the cache or queues an AppNameTask on a fixed thread pool. The task
 * calls deliverName, which queries AppDirNameHelper and posts the result to AppNameHandler. pause,
 * wakeUp and setVisibleRange steer pending tasks through the shared lock and the running, loadAll
 * and visible range fields. start must be called first, because without an executor, submitted
 * tasks are dropped and their listeners never hear back.
 */
package com.qihoo.explorer.imageloader;

import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.explorer.database.AppDirNameHelper;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppNameLoader {
    public static final String TAG = "AsyncAppNameLoader";
    /**
     * Message code that AppNameHandler switches on.
     */
    static final int MSG_NAME_LOADED = 3;
    ExecutorService executor = null;
    /**
     * Built with Handler's default constructor, so listeners run on the Looper of the thread that
     * constructs this loader.
     */
    final Handler handler = new AppNameHandler(this);
    /**
     * Monitor that paused tasks wait on and wakeUp notifies.
     */
    Object lock = new Object();
    /**
     * When false, tasks deliver only for positions inside visibleStart..visibleEnd.
     */
    boolean loadAll = true;
    private HashMap<String, String> nameCache = new HashMap<>();
    boolean running = true;
    int visibleEnd = 0;
    int visibleStart = 0;

    private void submit(Runnable task) {
        if (this.executor != null) {
            this.executor.execute(task);
        }
    }

    /**
     * Runs on a pool thread. A null name is not cached but is still posted, so the listener hears
     * back for every task that reaches this point.
     */
    void deliverName(String packageName, AppNameCallback listener) {
        String appName = AppDirNameHelper.getInstance().getDirName(packageName);
        if (appName != null) {
            synchronized (this.nameCache) {
                this.nameCache.put(packageName, appName);
            }
        }
        this.handler.obtainMessage(MSG_NAME_LOADED, new AppNameResult(this, packageName, appName, listener)).sendToTarget();
    }

    private void clearCache() {
        this.nameCache.clear();
    }

    private void ensureExecutor() {
        if (this.executor == null) {
            this.executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
        }
    }

    private void resumeAll() {
        this.running = true;
        this.loadAll = true;
    }

    private void shutdownExecutor() {
        if (this.executor != null) {
            this.executor.shutdownNow();
            this.executor = null;
        }
    }

    /**
     * Returns the cached name at once, or null after queueing a lookup whose result arrives later
     * through the listener. An empty package name or a null listener returns null and queues
     * nothing.
     */
    public final String getAppName(String packageName, int pos, AppNameCallback listener) {
        if (TextUtils.isEmpty(packageName) || listener == null) {
            return null;
        }
        String appName = null;
        synchronized (this.nameCache) {
            if (this.nameCache.containsKey(packageName)) {
                appName = this.nameCache.get(packageName);
                if (appName != null) {
                    return appName;
                }
            }
        }
        submit(new AppNameTask(this, packageName, listener, pos));
        return appName;
    }

    /**
     * Tasks that start after this wait on lock, and loadAll stays false until start is called
     * again.
     */
    public final void pause() {
        this.running = false;
        this.loadAll = false;
    }

    /**
     * Both bounds are inclusive; a reversed range such as (20, 10) is ignored.
     */
    public final void setVisibleRange(int startPos, int endPos) {
        if (startPos <= endPos) {
            this.visibleStart = startPos;
            this.visibleEnd = endPos;
        }
    }

    /**
     * Releases waiting tasks without restoring loadAll, so after a pause only visible positions
     * load. With range 10..20, position 12 loads and position 25 is skipped.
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
        if (this.executor == null) {
            // Two threads per processor, so four cores give 8 threads.
            this.executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
        }
    }

    /**
     * shutdownNow interrupts running tasks, including any waiting on lock, and drops queued ones;
     * start creates a fresh pool.
     */
    public final void stop() {
        if (this.executor != null) {
            this.executor.shutdownNow();
            this.executor = null;
        }
    }
}
