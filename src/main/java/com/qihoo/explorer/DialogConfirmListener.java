package com.qihoo.explorer;

import android.content.DialogInterface;

/**
 * The mobile-data warning's confirm button: closes the dialog and goes on with the choice.
 */
final class DialogConfirmListener implements DialogInterface.OnClickListener {
	final OpenWayCallback callback;

	DialogConfirmListener(OpenWayCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		callback.onConfirm();
	}
}
