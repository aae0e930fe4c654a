/*
 * Sends user feedback off the UI thread. onPreExecute shows a progress dialog, doInBackground
 * sends contact and content through FeedbackSender and returns its int result, and onPostExecute
 * dismisses the dialog. A result of 0 shows the success toast and closes the screen; any other
 * value shows the failure toast.
 */
package com.qihoo.explorer;

import android.os.AsyncTask;

import com.qihoo.explorer.http.FeedbackSender;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.view.ProgressDialog2;

final class FeedbackTask extends AsyncTask {
    String contact;
    String content;
    final SettingActivity$FeedbackActivity activity;
    private ProgressDialog2 progressDialog;

    public FeedbackTask(SettingActivity$FeedbackActivity activity, String s, String feedbackContent) {
        super();
        this.activity = activity;
        progressDialog = null;
        // These empty defaults are replaced at once by the constructor arguments below.
        contact = "";
        content = "";
        contact = s;
        content = feedbackContent;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
    	int flag;
        if (activity.agreeCheckBox.isChecked()) {
            // The crash log is attached only when the checkbox is checked. Otherwise an empty string
            // is sent.
            flag = (new FeedbackSender(activity)).sendFeedback(contact, content, activity.crashLogPath);
        } else {
            flag = (new FeedbackSender(activity)).sendFeedback(contact, content, "");
        }
        return Integer.valueOf(flag);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // If the dialog is missing or no longer showing when the task ends, no toast appears and
        // the screen stays open.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            if (((Integer)result).intValue() == 0) {
                AndroidUtils.showToast(activity, R.string.feedback_tip_success);
                activity.finish();
            } else {
                AndroidUtils.showToast(activity, R.string.feedback_tip_fail);
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        progressDialog = new ProgressDialog2(activity, true);
        progressDialog.advance(activity.getString(R.string.waitting_operation));
        progressDialog.setProgressListener(new FeedbackDialogListener(this));
        progressDialog.show();
    }
}
