package com.qihoo.explorer.clean;

import com.qihoo.cleandroid.sdk.TrashTaskCallback;

/**
 * Told by the SDK, on the scan thread, when a scan starts and ends; the screen hears it on its
 * own thread.
 */
final class ScanCallback implements TrashTaskCallback {

    private final TrashClearActivity activity;

    ScanCallback(TrashClearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.uiHandler.sendEmptyMessage(ScanHandler.MSG_SCAN_STARTED);
    }

    @Override
    public void onFinished() {
        activity.uiHandler.sendEmptyMessage(ScanHandler.MSG_SCAN_FINISHED);
    }
}
