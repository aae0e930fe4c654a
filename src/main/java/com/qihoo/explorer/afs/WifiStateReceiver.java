/*
 * Reacts to Wi-Fi state broadcasts: enabling schedules a view refresh, while disabling stops the
 * hotspot and resets the URL text, button and Wi-Fi view.
 */
package com.qihoo.explorer.afs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.qihoo.explorer.R;

final class WifiStateReceiver extends BroadcastReceiver {
	final AFSActivity activity;
	
	WifiStateReceiver(AFSActivity act) {
		activity = act;
	}

	@Override
    public final void onReceive(Context c, Intent intent) {
		Bundle b = intent.getExtras();
		// getInt returns 0 when the extra is missing, and 0 equals WIFI_STATE_DISABLING, so such a
		// broadcast is handled as Wi-Fi going off.
		int state = b.getInt(WifiManager.EXTRA_WIFI_STATE);
		switch(state) {
		case WifiManager.WIFI_STATE_ENABLED:
			// delay to pull the ip
			activity.handler.postDelayed(new WifiRefreshTask(this), 5000L);
			break;
		case WifiManager.WIFI_STATE_ENABLING:
			break;
	  	case WifiManager.WIFI_STATE_DISABLED:
	  	case WifiManager.WIFI_STATE_DISABLING:
	  		activity.stopAp();
	  		activity.urlText.setText("");
	        activity.urlTipText.setText("");
	  		activity.toggleButton.setText(R.string.afs_start_btn);
	  		activity.updateWifiView(null);
	  		break;
		}
	}
}
