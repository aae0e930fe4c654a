package com.qihoo.explorer;

import android.os.AsyncTask;

import com.qihoo.explorer.net.FeedbackClient;
import com.qihoo.explorer.util.ToastUtil;
import com.qihoo.explorer.view.ProgressDialog2;

/**
 * Sends feedback through FeedbackClient in the background while a progress dialog is shown.
 */
final class FeedbackTask extends AsyncTask {
    String contact;
    String content;
    final SettingActivity.FeedbackActivity activity;
    private ProgressDialog2 progressDialog;

    public FeedbackTask(SettingActivity.FeedbackActivity activity, String s, String s1) {
        super();
        this.activity = activity;
        progressDialog = null;
        contact = "";
        content = "";
        contact = s;
        content = s1;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
    	int flag;
        if (activity.extraInfoCheckBox.isChecked()) {
            // extraInfo is attached only when the checkbox is checked. Otherwise an empty string
            // is sent.
            flag = (new FeedbackClient(activity)).submit(contact, content, activity.extraInfo);
        } else {
            flag = (new FeedbackClient(activity)).submit(contact, content, "");
        }
        return Integer.valueOf(flag);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // The result is handled only while the dialog is still showing. If the dialog is gone, the
        // result is dropped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // 0 from submit means success and closes the screen. Any other value keeps the screen
            // open and shows the failure tip.
            if (((Integer)obj).intValue() == 0) {
                ToastUtil.show(activity, R.string.feedback_tip_success);
                activity.finish();
            } else {
                ToastUtil.show(activity, R.string.feedback_tip_fail);
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        progressDialog = new ProgressDialog2(activity, true);
        progressDialog.setMessage(activity.getString(R.string.waitting_operation));
        progressDialog.setIndeterminate();
        progressDialog.setListener(new ProgressCancelListener(this));
        progressDialog.show();
    }
}
