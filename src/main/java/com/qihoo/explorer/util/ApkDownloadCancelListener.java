/*
 * Cancels the download task it was built with, allowing interruption, whenever the dialog it is
 * attached to is cancelled.
 */
package com.qihoo.explorer.util;

import android.content.DialogInterface;

/**
 * Description: apk下载对话框取消监听器
 */
class ApkDownloadCancelListener implements DialogInterface.OnCancelListener {

	final ApkDownloadTask task;

	ApkDownloadCancelListener(ApkDownloadTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
