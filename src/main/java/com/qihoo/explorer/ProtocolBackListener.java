/*
 * Click handler for the protocol screen's back control: any click finishes that activity, and the
 * view argument is unused.
 */
package com.qihoo.explorer;

import android.view.View;

final class ProtocolBackListener implements View.OnClickListener {
	final SettingActivity$ProtocolActivity activity;

	ProtocolBackListener(SettingActivity$ProtocolActivity protocolActivity) {
		this.activity = protocolActivity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.finish();
	}
}
