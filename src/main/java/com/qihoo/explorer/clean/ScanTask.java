package com.qihoo.explorer.clean;

/**
 * Runs a trash scan on its own thread; it returns when the scan has ended or was stopped.
 */
final class ScanTask implements Runnable {

    private final TrashClearActivity activity;

    ScanTask(TrashClearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.cleaner.scan();
    }
}
