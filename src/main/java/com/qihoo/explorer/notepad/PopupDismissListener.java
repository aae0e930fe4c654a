package com.qihoo.explorer.notepad;

import android.widget.PopupWindow;

/**
 * Gives the focus back to the text when the menu closes.
 */
final class PopupDismissListener implements PopupWindow.OnDismissListener {
	final EditActivity activity;

	PopupDismissListener(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		activity.contentEditText.requestFocus();
	}
}
