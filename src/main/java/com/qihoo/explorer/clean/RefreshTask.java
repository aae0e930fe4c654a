package com.qihoo.explorer.clean;

/**
 * Refreshes the trash clear screen, and again every ScanHandler.REFRESH_INTERVAL while a scan
 * runs (neither finished nor stopped).
 */
final class RefreshTask implements Runnable {

    private final TrashClearActivity activity;

    RefreshTask(TrashClearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        activity.updateView();
        if (!activity.cleaner.isScanFinished() && !activity.cleaner.isScanIdle()) {
            activity.uiHandler.postDelayed(this, ScanHandler.REFRESH_INTERVAL);
        }
    }
}
