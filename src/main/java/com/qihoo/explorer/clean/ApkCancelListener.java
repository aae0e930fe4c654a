/*
 * Stops an APK deletion when the user cancels its progress dialog. It raises the activity's
 * deleting flag, interrupts the worker thread if it is still running, and shows a cancel toast.
 */
package com.qihoo.explorer.clean;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.view.ProgressListener;

final class ApkCancelListener implements ProgressListener {

    public final void onBackground(int progress) {}
    

    public final void onCancel(int progress) {        
        // The flag is set before the interrupt, so ApkDeleteTask stops at its next per-path check
        // either way.
        activity.deleting = true;
        if (activity.worker != null && activity.worker.isAlive()) {
            activity.worker.interrupt();
        }
        AndroidUtils.showToast(R.string.apk_detail_clean_cancel);
    }


    final CleanDetailApkActivity activity;

    ApkCancelListener(CleanDetailApkActivity cleandetailapkactivity) {
        activity = cleandetailapkactivity;
    }
}
