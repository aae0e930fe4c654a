/*
 * On confirmation, shows a progress dialog whose cancel goes to CacheCancelListener, then starts a
 * worker thread that runs CacheDeleteTask over the given paths. The dialog, flag and worker live
 * on the activity so the task, cancel listener and handler share them.
 */
package com.qihoo.explorer.clean;

import com.qihoo.explorer.R;
import com.qihoo.explorer.view.ConfirmListener;
import com.qihoo.explorer.view.ProgressDialog2;

import java.util.List;

final class CacheCleanDialogListener implements ConfirmListener {

    private final List items;
    final CleanDetailCacheActivity activity;

    CacheCleanDialogListener(CleanDetailCacheActivity cleandetailcacheactivity, List list) {
        activity = cleandetailcacheactivity;
        items = list;
    }

    public final void onCancel() {}

    public final void onConfirm() {
        activity.progressDialog = new ProgressDialog2(activity, true);
        activity.progressDialog.setTitle(activity.getString(R.string.deling));
        activity.progressDialog.setProgressListener(new CacheCancelListener(activity));
        activity.progressDialog.hideBackgroundButton();
        activity.progressDialog.show();
        // The flag is cleared before the thread starts, so a flag left true by an earlier cancel
        // does not end the new run at once.
        activity.deleting = false;
        // The field is set before start(), because the task reads activity.worker to test for
        // interruption.
        activity.worker = new Thread(new CacheDeleteTask(this, items));
        activity.worker.start();
    }

}
