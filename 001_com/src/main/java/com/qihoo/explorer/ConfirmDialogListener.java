package com.qihoo.explorer;

import com.qihoo.explorer.view.ConfirmListener;

final class ConfirmDialogListener implements ConfirmListener {
	final SettingActivity activity;

	ConfirmDialogListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onConfirm() {
		// Confirming starts emptying the recycle bin; cancel does nothing.
		activity.startRecycleEmptyTask();
	}

	@Override
	public final void onCancel() {
	}
}
