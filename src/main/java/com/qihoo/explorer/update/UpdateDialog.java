/*
 * Dialog built on the update_dialog layout with custom title, message, ok and cancel views. The
 * search key is swallowed. Each button becomes visible when configured and keeps its layout text
 * unless a positive resource id is given.
 */
package com.qihoo.explorer.update;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.explorer.R;

public final class UpdateDialog extends Dialog {

	private UpdateDialog(Context context) {
		super(context);
		setContentView(R.layout.update_dialog);
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true consumes the search key so the dialog never passes it on.
		return event.getKeyCode() == KeyEvent.KEYCODE_SEARCH ? true : super.dispatchKeyEvent(event);
	}

	@Override
	public final void setTitle(int resId) {
		((TextView) findViewById(R.id.title)).setText(resId);
	}
	
	private void setMessageResId(int resId) {
		((TextView) findViewById(R.id.message)).setText(resId);
	}
	
	private void setMessage(String message) {
		((TextView) findViewById(R.id.message)).setText(message);
	}

	private void setOkButton(int resId, View.OnClickListener onClickListener) {
		Button button = (Button) findViewById(R.id.ok);
		button.setVisibility(View.VISIBLE);
		// Non-positive ids keep the button text from the layout.
		if (resId > 0) {
			button.setText(resId);
		}
		// A supplied listener runs after the dialog is dismissed; without one, a click only
		// dismisses.
		if (onClickListener != null) {
			button.setOnClickListener(new ChainedClickListener(this, onClickListener));
		} else {
			button.setOnClickListener(new DismissDialogListener(this, (byte) 0));
		}
	}
	
	private void setCancelButton(int resId, View.OnClickListener onClickListener) {
		Button button = (Button) findViewById(R.id.cancel);
		button.setVisibility(View.VISIBLE);
		if (resId > 0) {
			button.setText(resId);
		}
		if (onClickListener != null) {
			button.setOnClickListener(new ChainedClickListener(this, onClickListener));
		} else {
			button.setOnClickListener(new DismissDialogListener(this, (byte) 0));
		}
	}
	
}
