/*
 * Handler that carries out DownloadActivity's posted messages on its own thread: code 1 closes the
 * activity and code 2 sets the progress bar to arg1.
 */
package com.qihoo.explorer.update;

import android.os.Handler;
import android.os.Message;

final class DownloadHandler extends Handler {

	final DownloadActivity activity;
	
	private DownloadHandler(DownloadActivity activity) {
		this.activity = activity;
	}

	DownloadHandler(DownloadActivity activity, byte unused) {
		this(activity);
	}

	@Override
	public final void handleMessage(Message msg) {
		// Any other message code is ignored.
		switch (msg.what) {
			case 1:
				activity.finish();
				break;

			case 2:
				activity.progressBar.setProgress(msg.arg1);
				break;
		}
	}
	 
}
