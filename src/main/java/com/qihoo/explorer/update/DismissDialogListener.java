/*
 * Click handler that only dismisses its UpdateDialog, used when a dialog button has no listener.
 */
package com.qihoo.explorer.update;

import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
	
	final UpdateDialog dialog;
	
	private DismissDialogListener(UpdateDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * The byte argument is ignored.
	 */
	DismissDialogListener(UpdateDialog dialog, byte unused) {
		this(dialog);
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
	
}
