/*
 * Applies ApStateThread's polling results to the activity's UI on the handler's thread. Message
 * 101 is sent once the hotspot is active. It starts the server, marks it running, switches the
 * button to stop, and shows the network name, password and URL. Message 102 is sent when polling
 * times out. It clears the wifi info, marks the server stopped and shows a failure toast. Both
 * close the progress dialog if it is still showing, and other codes are ignored.
 */
package com.qihoo.explorer.afs;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.WifiHelper;

final class ApHandler extends Handler {
    private final AFSActivity activity;

    ApHandler(AFSActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 102:
                activity.updateWifiInfo(null);
                // The dialog is dismissed only if the activity is not finishing and the dialog
                // exists and is still showing. The message can arrive after either has gone away.
                if (!activity.isFinishing() && activity.apDialog != null
                        && activity.apDialog.isShowing()) {
                    activity.apDialog.dismiss();
                }
                activity.serverRunning = false;
                activity.toggleButton.setText(R.string.afs_start_btn);
                AndroidUtils.showToast(activity, R.string.afs_create_ap_failed);
                break;
            case 101:
                activity.startServer();
                activity.updateWifiInfo("360FileAP");
                activity.serverRunning = true;
                activity.toggleButton
                        .setText(R.string.afs_stop_btn);
                String ip = WifiHelper.getIpAddress2();
                // With no IP, the tip and URL texts keep their earlier content, but the server is
                // still marked running.
                if (!TextUtils.isEmpty(ip)) {
                    activity.urlTipText.setText(Html.fromHtml(activity
                            .getString(R.string.afs_url_ap_tip,
                                    AFSActivity.redText("360FileAP"),
                                    AFSActivity.redText(activity.apPassword),
                                    "<br/>")));
                    // The URL is built from the IP returned by WifiHelper.getIpAddress2.
                    activity.urlText.setText(AFSActivity.buildUrl(ip));
                }
                // dismiss dialog
                if (!activity.isFinishing() && activity.apDialog != null
                        && activity.apDialog.isShowing()) {
                    activity.apDialog.dismiss();
                }
                AndroidUtils.showToast(activity,
                        activity.getString(R.string.afs_create_ap_success,
                                activity.apName));
                break;
            default:
                break;
        }
    }

}
