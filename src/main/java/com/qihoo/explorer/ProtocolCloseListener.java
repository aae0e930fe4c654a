/*
 * Click listener that closes the protocol screen it was created for.
 */
package com.qihoo.explorer;

import android.view.View;

final class ProtocolCloseListener implements View.OnClickListener {

    final SettingActivity.ProtocolActivity activity;

    ProtocolCloseListener(SettingActivity.ProtocolActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
