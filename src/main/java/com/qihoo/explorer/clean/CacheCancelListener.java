/*
 * Stops a cache deletion when the user cancels its progress dialog. It raises the activity's
 * deleting flag, interrupts the worker if it is still running, and shows a cancel toast.
 */
package com.qihoo.explorer.clean;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.view.ProgressListener;

final class CacheCancelListener implements ProgressListener {

    public final void onBackground(int progress) {}
    

    public final void onCancel(int progress) {        
        // CacheDeleteTask checks this flag before each path and again before posting success.
        activity.deleting = true;
        if (activity.worker != null && activity.worker.isAlive()) {
            activity.worker.interrupt();
        }
        AndroidUtils.showToast(R.string.cache_detail_clean_cancel);
    }


    final CleanDetailCacheActivity activity;

    CacheCancelListener(CleanDetailCacheActivity cleandetailcacheactivity) {
        activity = cleandetailcacheactivity;
    }
}
