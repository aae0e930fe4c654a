/*
 * Reacts to connectivity-change broadcasts by scheduling a download retry once the network is
 * back. It only reads the "pref-need-redownload" preference, and it acts only when that flag is
 * true and the broadcast does not report a loss of connectivity. The retry is a wake-up alarm that
 * starts a service with the retry action about five seconds later.
 */
package com.qihoo.appupdate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

public class NetworkStatusChangedReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkStatusChangedReceiver";
    private static final boolean DEBUG = AppUpdateConfig.debug;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
            // The extra defaults to false, so a broadcast without it is treated as having a
            // network.
            boolean noNetwork = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (DEBUG) {
                Log.d(TAG, "Receive network status chaned broadcast"
                        + ", failover:" + isFailover + ", noNetwork:" + noNetwork);
            }
            if (!noNetwork) {
                // Network status recovered, check if need to perform a re-download
                boolean needRedownload = PrefUtil.getBoolean(context, "pref-need-redownload");
                if (needRedownload) {
                    if (DEBUG) {
                        Log.d(TAG, "Schedule re-download");
                    }

                    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent retry = new Intent("com.qihoo.appupdate.intent.DOWNLOAD_RETRY");
                    // Limiting the intent to the app's own package keeps the retry service from
                    // resolving to another app.
                    retry.setPackage(context.getPackageName());
                    // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0
                    // and this intent, so a retry scheduled by an earlier broadcast is replaced
                    // rather than duplicated.
                    PendingIntent pi = PendingIntent.getService(context, 0, retry, PendingIntent.FLAG_CANCEL_CURRENT);

                    // Schedule re-download 5s later
                    alarmMgr.set(AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis() + 5000L,
                            pi);
                }
            }
        }
    }

}
