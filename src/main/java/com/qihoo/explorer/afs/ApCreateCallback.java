/*
 * Progress-dialog listener for hotspot creation: cancelling flags the poll loop to stop and passes
 * the current SSID and enabled flag to the hotspot toggle.
 */
package com.qihoo.explorer.afs;

import com.qihoo.explorer.util.WifiUtils;
import com.qihoo.explorer.view.ProgressListener;

final class ApCreateCallback implements ProgressListener {
	
	final AFSActivity activity;
	ApCreateCallback(AFSActivity act) {
		activity = act;
	}
	
	@Override
    public final void onCancel(int progress) {
    	activity.pollCancelled = true;
    	// delete created ap
    	WifiUtils.toggleHotspot(activity.apSsid, activity.apEnabled);
	}
	
	@Override
	public final void onBackground(int progress) {
		
	}
}
