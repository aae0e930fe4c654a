/*
 * Confirm-dialog callback for clearing download history: confirming shows a progress dialog and
 * starts a ClearThread, and cancelling does nothing.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.view.ConfirmListener;

final class ClearHistoryAction implements ConfirmListener {
	final DownloadListActivity activity;

	ClearHistoryAction(DownloadListActivity activity) {
		this.activity = activity;
	}

    @Override
	public void onConfirm() {
		activity.showProgressDialog();
		new ClearThread(this).start();
	}

    @Override
	public void onCancel() {
	}
}
