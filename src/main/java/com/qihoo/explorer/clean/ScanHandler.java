/*
 * Runs on the looper of the thread that built it. ScanCallback and other senders post the four
 * message codes from the SDK's threads, and each case updates the screen or its dialogs. A scan
 * start begins the repeating refreshTask loop and a scan finish removes it, so sizes stop
 * refreshing once the scan ends.
 */
package com.qihoo.explorer.clean;

import android.os.Handler;
import android.os.Message;

/**
 * Brings the scan and clear events of the SDK's threads to the trash clear screen.
 */
final class ScanHandler extends Handler {

    static final int MSG_SCAN_STARTED = 1;
    static final int MSG_SCAN_FINISHED = 2;
    static final int MSG_CLEAR_STARTED = 3;
    static final int MSG_CLEAR_FINISHED = 4;
    /** How often the sizes are refreshed while a scan runs. */
    static final long REFRESH_INTERVAL = 500;

    private final TrashClearActivity activity;

    ScanHandler(TrashClearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages still queued while the screen is finishing are dropped, so no view or dialog of
        // a closing screen is touched.
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
        case MSG_SCAN_STARTED:
            activity.updateView();
            // RefreshTask then posts itself again until the scan is finished or idle.
            postDelayed(activity.refreshTask, REFRESH_INTERVAL);
            break;
        case MSG_SCAN_FINISHED:
            // Removing the pending refreshTask ends the loop even if a last run would have posted
            // it again.
            removeCallbacks(activity.refreshTask);
            if (activity.stopDialog != null && activity.stopDialog.isShowing()) {
                activity.stopDialog.dismiss();
            }
            activity.updateView();
            break;
        case MSG_CLEAR_STARTED:
            activity.showClearingDialog();
            break;
        case MSG_CLEAR_FINISHED:
            if (activity.clearDialog != null && activity.clearDialog.isShowing()) {
                activity.clearDialog.dismiss();
            }
            activity.updateView();
            break;
        default:
            break;
        }
    }
}
