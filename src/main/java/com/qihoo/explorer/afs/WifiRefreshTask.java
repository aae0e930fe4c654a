/*
 * Deferred task that refreshes the activity's Wi-Fi view with the current network name.
 */
package com.qihoo.explorer.afs;

final class WifiRefreshTask implements Runnable {
	final WifiStateReceiver receiver;
	
	WifiRefreshTask(WifiStateReceiver rec) {
		receiver = rec;
	}
	
	@Override
	public final void run() {
		receiver.activity.updateWifiView(AFSActivity.getWifiName());
	}
}
