package com.qihoo.explorer.update;

import android.view.View;

/**
 * Closes the download dialog when the user presses the Continue button.
 */
final class FinishOnClickListener implements View.OnClickListener {
	
	final DownloadActivity activity;
	
	FinishOnClickListener(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
        // Only the dialog closes; the download keeps running with progress shown in the
        // notification.
        activity.finish();
	}
	
}
