/*
 * Forwards a progress dialog's cancellation, however triggered, to its ProgressListener together
 * with the dialog's type tag.
 */
package com.qihoo.explorer.view;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {

	final ProgressDialog2 dialog;

	ProgressCancelListener(ProgressDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (this.dialog.progressListener != null) {
			this.dialog.progressListener.onCancel(this.dialog.type);
		}
	}

}
