/*
 * Base for scanners. configure stores a mode, an id array and a progress callback, and the notify
 * methods forward start, per-item and progress events to that callback when it is non-null.
 * Cancellation is a private flag: cancel sets it and notifyStart clears it, so a scanner can run
 * again after a cancel.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;

public abstract class BaseScanner {
    protected Context context;
    protected ScanCallback scanCallback;
    protected int mode;
    protected int[] ids;
    protected ProgressCallback progressCallback;
    protected String tag;
    /**
     * Because notifyStart resets this flag, a cancel made before notifyStart has no effect on the
     * run that follows.
     */
    private boolean cancelled = false;

    public BaseScanner(Context context) {
        this.context = context;
    }

    public void setScanCallback(ScanCallback callback) {
        scanCallback = callback;
    }

    public void configure(int mode, int[] ids, ProgressCallback callback) {
        this.mode = mode;
        this.ids = ids;
        progressCallback = callback;
    }

    public void notifyStart() {
        cancelled = false;
        if (progressCallback != null)
            progressCallback.onStart();
    }

    public void notifyItem(int count, int total, String item)
    {
        if (progressCallback != null)
            progressCallback.onItem(count, total, item);
    }

    public void notifyProgress(int progress)
    {
        if (progressCallback != null)
            progressCallback.onProgress(progress);
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
