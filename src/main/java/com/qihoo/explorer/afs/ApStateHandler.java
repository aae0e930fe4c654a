/*
 * Runs on the thread that owns this handler and turns the poll thread's result codes into UI
 * changes: 101 starts the web service and shows the access URL, 102 resets the start button, and
 * both close the progress dialog.
 */
package com.qihoo.explorer.afs;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.WifiUtils;

final class ApStateHandler extends Handler {
	final AFSActivity activity;
	
	ApStateHandler(AFSActivity act) {
		activity = act;
	}
	
    @Override
    public final void handleMessage(Message msg) {
    	switch(msg.what) {
    	case 101 : // hotspot ready
    		// start web service
    		activity.startWebService();
    		activity.updateWifiView("360FileAP");
    		// Marks the service as active, matching the stop label set on the button next.
    		activity.running = true;
    		activity.toggleButton.setText(R.string.afs_stop_btn);
    		// The URL and hotspot tip are filled in only when a local IP is found; otherwise those
    		// fields keep their earlier text.
    		String ip = WifiUtils.getLocalIp();
            if(!TextUtils.isEmpty(ip)) {
            	activity.urlTipText.setText(Html.fromHtml(activity.getString(R.string.afs_url_ap_tip, AFSActivity.highlight("360FileAP"), AFSActivity.highlight(activity.apPassword), "<br/>")));
            	activity.urlText.setText(AFSActivity.buildUrl(ip));
        	}
    		// close dialog
    		activity.dismissDialog();
    		AndroidUtils.showToast(activity, activity.getString(R.string.afs_create_ap_success, activity.apSsid));
    		break;
    	case 102 : // hotspot creation failed
    		activity.updateWifiView(null);
        	
    		// close dialog
    		activity.dismissDialog();

	    	// reset
	    	activity.running = false;
	    	activity.toggleButton.setText(R.string.afs_start_btn);
	    	// show tip 
	    	AndroidUtils.showToast(activity, R.string.afs_create_ap_failed);
    		break;
    	default:
    		break;
    	}
    }
}
