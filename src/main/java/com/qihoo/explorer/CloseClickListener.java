package com.qihoo.explorer;

import android.view.View;

/**
 * The close button of the recommended-apps screen.
 */
final class CloseClickListener implements View.OnClickListener {
	final RecommendOpenWay activity;

	CloseClickListener(RecommendOpenWay activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
