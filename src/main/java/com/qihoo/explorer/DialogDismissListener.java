package com.qihoo.explorer;

import android.content.DialogInterface;

/**
 * The mobile-data warning's cancel button: closes the dialog without going on, so the chooser
 * stays for another choice.
 */
final class DialogDismissListener implements DialogInterface.OnClickListener {
	final OpenWayCallback callback;

	DialogDismissListener(OpenWayCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
