/*
 * Background poll that checks every 300 ms whether the hotspot is up and reports to the activity
 * handler, sending 101 once it is active or 102 after about 30 s.
 */
package com.qihoo.explorer.afs;

import com.qihoo.explorer.util.WifiUtils;

final class WifiPollThread extends Thread {
	
	final AFSActivity activity;
	WifiPollThread(AFSActivity act) {
		activity = act;
	}
	
	@Override
	public final void run() {
		boolean apReady = false;
		long now = System.currentTimeMillis();
		long end = now;
		try {
			// Cleared at the start so that a cancel from an earlier attempt does not stop this
			// poll; a cancel during this poll exits without sending any message.
			activity.pollCancelled = false;
			while (!apReady) {
				try {
					Thread.currentThread().sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if(activity.pollCancelled) {
					break;
				}
				
				apReady = WifiUtils.isHotspotActive();
				if(apReady) {
					activity.handler.sendEmptyMessage(101);
					return;
				}
				
				end = System.currentTimeMillis();
				// give up after 30s
				long delay = end - now;
				if(delay > 30000L) {
					activity.handler.sendEmptyMessage(102);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
