/*
 * Reports update download progress through status bar notifications. Each start or progress
 * callback computes a percent and refreshes one ongoing notification that opens DownloadActivity.
 * A completion either installs the full image or swaps the progress notification for an error
 * notification that opens MainActivity. The notification manager and the last percent are fields
 * shared across calls, and the manager is fetched lazily in showNotification.
 */
package com.qihoo.explorer.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.qihoo.appupdate.DownloadProgressListener;
import com.qihoo.appupdate.UpdateManager;
import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.R;

public class DownloadProgressListenerImpl implements DownloadProgressListener {

	private static final String tag = "DownloadProgressListenerImpl";
	private static final boolean debug = false;
	
	private NotificationManager notificationManager;
	
	private int percent;
	
	/**
	 * Maps the error code to a message: 3 and 9 share the no-network text, 4 and 5 share the
	 * device-not-ready text, and unknown codes are formatted into a generic message. Relies on
	 * notificationManager having been set by an earlier showNotification call.
	 */
	private void showErrorNotification(Context context, int errorCode) {
		String errorMsg;
		if (errorCode == 3) {
			errorMsg = context.getString(R.string.update_download_error_no_network);
		} else if (errorCode == 5 || errorCode == 4) {
			errorMsg = context.getString(R.string.udpate_downlaod_error_device_not_ready);
		} else if (errorCode == 6) {
			errorMsg = context.getString(R.string.update_download_error_insuffient_space);
		} else if (errorCode == 7){
			errorMsg = context.getString(R.string.update_download_error_http);
		} else if (errorCode == 9) {
			errorMsg = context.getString(R.string.update_download_error_no_network);
    	} else if (errorCode == 2) {
    		errorMsg = context.getString(R.string.update_download_error_wait_retry);
    	} else if (errorCode == 10) {
    		errorMsg = context.getString(R.string.update_download_error_retry_failed);
		} else {
    		errorMsg = context.getString(R.string.update_download_error_unknown, errorCode);
		}
	    String debugMsg = "Download failed with error: " + errorCode;
		Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP brings an existing MainActivity to the front instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		String title = context.getString(R.string.update_title_download_error);
		Notification notification = new Notification(R.drawable.icon, title, 0);
		// Auto-cancel removes the error notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, title, errorMsg, pendingIntent);
		
		// Removing the progress notification first leaves only the error showing.
		notificationManager.cancel(UpdatePreferences.ID_PROGRESS);
		notificationManager.notify(UpdatePreferences.ID_ERROR, notification);
	}
	
    @SuppressWarnings("deprecation")
	private void showNotification(Context context, int percent, boolean complete, boolean isFullImage, int errorCode) {
    	if (notificationManager == null) {
    		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	}

    	// Recorded so that later progress callbacks without usable sizes, and the completion
    	// callback, reuse this value.
    	this.percent = percent;
    	
    	// Any older error is cleared whenever fresh progress or a completion arrives.
    	notificationManager.cancel(UpdatePreferences.ID_ERROR);
    	
        if (complete) {
        	// With code 2 the progress notification stays up, matching DownloadActivity, which
        	// also stays open for that code.
        	if (errorCode != 2) {
        		notificationManager.cancel(UpdatePreferences.ID_PROGRESS);
        	}
        	// A full image is installed whatever the error code is; otherwise every code except 1
        	// raises an error notification.
        	if (isFullImage) {
            	UpdateManager.getInstance(context.getApplicationContext()).installUpdate();
        	} else {
        		if (errorCode != 1) {
        			showErrorNotification(context, errorCode);
        		}
        	}
        } else {
            String title = context.getString(R.string.update_download_message, context.getString(R.string.app_name));

    		Intent intent = new Intent(context, DownloadActivity.class);
    		// NEW_TASK is needed to start an activity from a context that is not an activity.
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		intent.putExtra("percent", percent);

    		RemoteViews remoteView = new RemoteViews("com.qihoo.explorer", R.layout.statusbar_download);
    		remoteView.setImageViewResource(R.id.icon, R.drawable.icon);
    		remoteView.setTextViewText(R.id.title, title);
    		remoteView.setTextViewText(R.id.percent, percent + "%");
    		remoteView.setProgressBar(R.id.progress_bar, 100, percent, false);

    		// FLAG_UPDATE_CURRENT refreshes the stored "percent" extra in the existing
    		// PendingIntent on each update.
    		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    		Notification notification = new Notification();
    		notification.icon = R.drawable.icon;
    		notification.when = 0;
    		// An ongoing event cannot be swiped away while the download runs.
    		notification.flags = Notification.FLAG_ONGOING_EVENT;
    		// No defaults, sound or vibration, so the frequent updates stay silent.
    		notification.defaults = 0;
    		notification.sound = null;
    		notification.vibrate = null;
    		notification.contentView = remoteView;
    		notification.contentIntent = pendingIntent;
    		notification.tickerText = title;
    		// Reusing ID_PROGRESS replaces the previous progress notification instead of adding a
    		// new one.
    		notificationManager.notify(UpdatePreferences.ID_PROGRESS, notification);

        }
    }
    
    @Override
	public final void onDownloadStart(Context context, long downloadedBytes, long totalBytes){
    	int t = 0;
    	if (totalBytes > 0) {
    		// For example 3,000,000 of 12,000,000 bytes gives 100*3,000,000/12,000,000 = 25.
    		t = (int) (100 * downloadedBytes / totalBytes);
    	}
    	showNotification(context, t, false, false, 0);
    }

    @Override
	public final void onDownloadComplete(Context context, boolean isAlwaysFullImage, int errorCode) {
    	String debugMsg = "Download complete with result: " + errorCode;
    	// Code 2 only shows the error notification and does not report the download as finished to
    	// UpdateHelper.
    	if (errorCode != 2) {
    		showNotification(context, percent, true, isAlwaysFullImage, errorCode);
    		UpdateHelper.onDownloadFinished();
    	} else {
    		showErrorNotification(context, errorCode);
    	}
    }

	@Override
	public final void onDownloadProgress(Context context, long downloadedBytes, long totalBytes) {
	    int t = 0;
    	if (totalBytes > 0 && downloadedBytes > 0) {
    		t = (int) (100 * downloadedBytes / totalBytes);
    	} else {
    		// Both counts must be positive; otherwise the previous percent is shown again.
    		t = percent;
    	}
    	showNotification(context, t, false, false, 0);
	}
	
}
