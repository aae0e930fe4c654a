package com.qihoo.explorer;

import com.qihoo.explorer.view.ConfirmListener;

final class ConfirmDialogListener implements ConfirmListener {
	final SettingActivity activity;

	ConfirmDialogListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onConfirm() {
		// Confirming starts the cache clean (the dialog asks to clean the cache); cancel does nothing.
		activity.startCacheScan();
	}

	@Override
	public final void onCancel() {
	}
}
