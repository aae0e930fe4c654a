package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;

/**
 * Base for scanners. configure() is called once per job and finish() at its end.
 */
public abstract class BaseScanner {

    protected Context context = null;
    protected int[] types;
    protected int type;    
    protected ScanResultListener resultListener = null;
    protected ScanContext scanContext;
    private boolean cancelled = false;
    protected String tag;
    
    /**
     * @param ctx context
     */
    public BaseScanner(Context ctx) {
        context = ctx;
    }
    
    /**
     * Sets the scan context used by the scanner.
     * @param sc  A Scan context to be configured.
     */
    public void setScanContext(ScanContext sc) {
        scanContext = sc;
    }

    /**
     * Configure the scanner for one job.
     * 
     * @param scanType
     *            Type to be scanned in this job.
     * @param types
     *            The set of types for this job.
     * @param listener
     *            The listener on results.
     */
    public void configure(int scanType, int[] types, ScanResultListener listener) {
        type = scanType;
        // The array is kept by reference, not copied.
        this.types = types;
        resultListener = listener;
    }

    /**
     * Finish this scan work.
     */
    public void finish() {
        // Resets the cancel flag before onCompleted, so the scanner can be reused for the next
        // job.
        cancelled = false;
        if (resultListener != null) {
            resultListener.onCompleted();
        }
    }

    /**
     * Notify a path found.
     * 
     * @param pos the current progress
     * @param total the max count
     */
    public void notifyPathFound(int pos, int total, String path) {
        if (resultListener != null) {
            resultListener.onPathFound(pos, total, path);
        }
    }

    /**
     * Notify scan progress.
     * 
     * @param progress
     *            Value handed to the listener.
     */
    public void notifyProgress(int progress) {
        if (resultListener != null) {
            resultListener.onProgress(progress);
        }
    }

    /**
     * Starts a job afresh: a cancel of the previous job no longer applies.
     */
    public void reset() {
        cancelled = false;
    }

    /**
     * Ends a job with its result code: 1 (done) reports the full progress first, 0 (cancelled)
     * does not. Then finish() tells the listener the job is over.
     */
    public void onFinish(int code) {
        if (code == 1) {
            notifyProgress(100);
        }
        finish();
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
