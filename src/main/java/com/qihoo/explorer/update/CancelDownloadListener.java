/*
 * Click handler for the download screen's cancel button: it stops the download, clears the
 * progress and error notifications, reports the finished download to UpdateHelper, then closes the
 * screen.
 */
package com.qihoo.explorer.update;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

final class CancelDownloadListener implements View.OnClickListener {

	final DownloadActivity activity;

	CancelDownloadListener(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Uses the UpdateManager assigned in DownloadActivity.onCreate, so the listener must not
		// fire before that.
		activity.updater.cancelDownload();
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(UpdatePreferences.ID_PROGRESS);
		notificationManager.cancel(UpdatePreferences.ID_ERROR);
		UpdateHelper.onDownloadFinished();
		activity.finish();
	}

}
