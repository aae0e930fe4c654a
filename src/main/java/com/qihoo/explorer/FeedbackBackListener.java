/*
 * Back-button click handler that finishes the feedback screen; the clicked view is ignored.
 */
package com.qihoo.explorer;

import android.view.View;

final class FeedbackBackListener implements View.OnClickListener {
	final SettingActivity$FeedbackActivity activity;

	FeedbackBackListener(SettingActivity$FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override public final void onClick(View view) {
		activity.finish();
	}
}
