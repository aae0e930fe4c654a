/*
 * Handles cancellation of the hotspot-creation progress dialog: it sets the activity's cancelled
 * flag, which ends ApStateThread's polling, and passes apName and wifiWasEnabled to
 * WifiHelper.setHotspotEnabled.
 */
package com.qihoo.explorer.afs;

import com.qihoo.explorer.util.WifiHelper;
import com.qihoo.explorer.view.ConfirmListener;

final class ApCancelListener implements ConfirmListener {
    private final AFSActivity activity;

    ApCancelListener(AFSActivity activity) {
        this.activity = activity;
    }

    @Override
public final void onDismiss(int id) {
    }

    @Override
public final void onCancel(int id) {
        activity.cancelled = true;
        WifiHelper.setHotspotEnabled(activity.apName, activity.wifiWasEnabled);
    }

}
