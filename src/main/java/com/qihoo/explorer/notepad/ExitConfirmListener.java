package com.qihoo.explorer.notepad;

import com.qihoo.explorer.view.ConfirmListener;

/**
 * Answer to "save before leaving?": OK saves the text and leaves, cancel leaves without saving.
 */
final class ExitConfirmListener implements ConfirmListener {
	final EditActivity activity;

	ExitConfirmListener(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		activity.saveFile(activity.path, activity.contentEditText.getText().toString(), activity.charset);
		activity.finishWithResult();
	}

	@Override
	public void onCancel() {
		activity.finishWithResult();
	}
}
