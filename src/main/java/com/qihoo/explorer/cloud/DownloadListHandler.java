/*
 * UI-thread handler for the download list: message 1001, sent by the loading, clearing and
 * deleting threads, triggers refreshList, and other codes are ignored.
 */
package com.qihoo.explorer.cloud;

import android.os.Handler;
import android.os.Message;

final class DownloadListHandler extends Handler {
	final DownloadListActivity activity;

	DownloadListHandler(DownloadListActivity activity) {
		this.activity = activity;
	}

    @Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1001:
			activity.refreshList();
			break;
		default:
			break;
		}
	}
}
