/*
 * When a big-file deletion is cancelled, sets the fragment's deleting flag, interrupts its delete
 * thread if it is still alive, shows a cancel toast and asks the activity to reset its scan.
 */
package com.qihoo.explorer.clean;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.view.ProgressListener;

final class BigFileCancelListener implements ProgressListener {

    public final void onBackground(int progress) {}
    

    public final void onCancel(int progress) {
    	// The flag is raised first so it is already set when the interrupt arrives.
    	fragment.deleting = true;
        if (fragment.deleteThread != null && fragment.deleteThread.isAlive()) {
        	fragment.deleteThread.interrupt();
        }
        AndroidUtils.showToast(R.string.garbage_clean_cancel);
        fragment.activity.resetScan();
    }


	final CleanBigFileFragment fragment;
    
    BigFileCancelListener(CleanBigFileFragment cleanbigfilefragment) {
        fragment = cleanbigfilefragment;
    }
}
