/*
 * Starts hotspot creation. It shows a progress dialog that can be cancelled, makes sure a password
 * exists, records the wifi state, enables the secured hotspot, and then starts ApStateThread,
 * which reports success or timeout to the activity's handler. Cancelling only clears
 * serverRunning.
 */
package com.qihoo.explorer.afs;

import android.text.TextUtils;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.ResourceExtractor;
import com.qihoo.explorer.util.WifiHelper;
import com.qihoo.explorer.view.ActionListener;
import com.qihoo.explorer.view.LoadingDialog;

final class ApDialogCallback implements ActionListener {

    private final AFSActivity activity;

    ApDialogCallback(AFSActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onApCreated() {
        activity.apDialog = new LoadingDialog(activity, true);
        activity.apDialog.setMessage(activity.getString(R.string.afs_creating_ap_tip));
        activity.apDialog.startProgress();
        activity.apDialog
                .setConfirmListener(new ApCancelListener(activity));
        activity.apDialog.show();
        // A null or empty password is replaced with random digits, so a password that is already
        // set is reused on later starts.
        if (TextUtils.isEmpty(activity.apPassword)) {
            activity.apPassword = ResourceExtractor.generateRandomDigits();
        }
        // This is recorded before the hotspot is enabled, so ApCancelListener can hand the same
        // value back to WifiHelper.setHotspotEnabled.
        activity.wifiWasEnabled = 3 == WifiHelper
                .getWifiState2();
        WifiHelper.enableSecureHotspot(activity.apName, activity.apPassword,
                activity.wifiWasEnabled);
        new ApStateThread(activity).start();
    }

    @Override
    public final void onApCancelled() {
        activity.serverRunning = false;
    }
}
