/*
 * Confirm handler for the create-hotspot prompt: confirming shows the creating dialog, then starts
 * the hotspot, while cancelling only clears the running flag.
 */
package com.qihoo.explorer.afs;

import android.text.TextUtils;

import com.qihoo.explorer.util.AssetCopier;
import com.qihoo.explorer.view.ConfirmListener;

final class CreateApDialogListener implements ConfirmListener {
	final AFSActivity activity;
	CreateApDialogListener(AFSActivity act) {
		activity = act;
	}
	
	@Override
	public final void onConfirm() {
		// show progress
        activity.showCreatingDialog();
        // create ap
        if(TextUtils.isEmpty(activity.apPassword)) {
        	activity.apPassword = AssetCopier.randomDigits();
        }
        activity.startAp(activity.apSsid, activity.apPassword);
	}
	
	@Override
	public final void onCancel() {
		activity.running = false;
	}
}
