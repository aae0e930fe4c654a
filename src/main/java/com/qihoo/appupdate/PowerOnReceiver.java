/*
 * After boot completes, asks the UpdateManager singleton to schedule the next update check. Any
 * other action is only logged, and only in debug builds.
 */
package com.qihoo.appupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PowerOnReceiver extends BroadcastReceiver {

    private static final String TAG = "PowerOnReceiver";
    private static final boolean DEBUG = AppUpdateConfig.debug;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DEBUG) {
            Log.v(TAG, "Receive broadcast, action:" + action);
        }
        // Alarms set earlier are cleared when the device reboots, so the next check has to be
        // scheduled again here.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            UpdateManager.getInstance(context).scheduleNextCheck();
            if (DEBUG) {
                Log.d(TAG, "Check update scheduled");
            }
        }
    }

}
