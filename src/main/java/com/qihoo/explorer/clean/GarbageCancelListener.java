/*
 * When a garbage clean is cancelled, sets the fragment's cancelled flag, interrupts its delete
 * thread if it is alive, shows a cancel toast and resets the activity's scan.
 */
package com.qihoo.explorer.clean;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.view.ProgressListener;

final class GarbageCancelListener implements ProgressListener {

    public final void onBackground(int i) { }
    

    public final void onCancel(int i) {
        // GarbageScanTask checks this flag at every stage and before posting completion.
        fragment.cancelled = true;
        if (fragment.deleteThread != null && fragment.deleteThread.isAlive()) {
            fragment.deleteThread.interrupt();
        }
        AndroidUtils.showToast(R.string.garbage_clean_cancel);
        fragment.activity.resetScan();
    }

    
    final CleanGarbageFragment fragment;

    GarbageCancelListener(CleanGarbageFragment cleangarbagefragment) {
        fragment = cleangarbagefragment;
    }
}
