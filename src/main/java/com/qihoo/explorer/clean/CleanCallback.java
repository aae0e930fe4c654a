package com.qihoo.explorer.clean;

import com.qihoo.cleandroid.sdk.TrashTaskCallback;

/**
 * Told by the SDK, on the clear thread, when a clear starts and ends; the screen hears it on its
 * own thread.
 */
final class CleanCallback implements TrashTaskCallback {

    private final TrashClearActivity activity;

    CleanCallback(TrashClearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.uiHandler.sendEmptyMessage(ScanHandler.MSG_CLEAR_STARTED);
    }

    @Override
    public void onFinished() {
        activity.uiHandler.sendEmptyMessage(ScanHandler.MSG_CLEAR_FINISHED);
    }
}
