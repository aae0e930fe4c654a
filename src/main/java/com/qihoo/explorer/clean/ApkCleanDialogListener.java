/*
 * On confirmation, shows a progress dialog whose cancel goes to ApkCancelListener, then starts a
 * worker thread that runs ApkDeleteTask over the given paths. The dialog, flag and worker are
 * stored on the activity so the task, cancel listener and handler all reach the same objects.
 */
package com.qihoo.explorer.clean;

import com.qihoo.explorer.R;
import com.qihoo.explorer.view.ConfirmListener;
import com.qihoo.explorer.view.ProgressDialog2;

import java.util.List;

final class ApkCleanDialogListener implements ConfirmListener {

    private final List items;
    final CleanDetailApkActivity activity;

    ApkCleanDialogListener(CleanDetailApkActivity cleandetailapkactivity, List list) {
        activity = cleandetailapkactivity;
        items = list;
    }

    public final void onCancel() {}

    public final void onConfirm() {
        activity.progressDialog = new ProgressDialog2(activity, true);
        activity.progressDialog.setTitle(activity.getString(R.string.deling));
        activity.progressDialog.setProgressListener(new ApkCancelListener(activity));
        activity.progressDialog.hideBackgroundButton();
        activity.progressDialog.show();
        // The flag is cleared before the thread starts, so a flag left true by an earlier cancel
        // does not stop the new task at its first check.
        activity.deleting = false;
        // The field is assigned before start(), and the task reads it to test for interruption.
        activity.worker = new Thread(new ApkDeleteTask(this, items));
        activity.worker.start();
    }

}
