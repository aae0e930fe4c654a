/*
 * Base for full-screen dialogs. Each constructor lets the subclass build its content through
 * initView, then stretches the window to fill its parent and sets the shared animation.
 */
package com.qihoo.explorer.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo.explorer.R;

public abstract class BaseDialog extends Dialog {
	/**
	 * Caller-defined tag that ProgressDialog2 hands to ProgressListener callbacks.
	 */
	protected int type;

	/**
	 * initView runs before any subclass constructor body or field initializer, so subclasses must
	 * not rely on their own state there.
	 */
	public BaseDialog(Context context) {
		super(context, R.style.dialog_fullscreen);
		initView();
		applyFullScreenLayout();
	}

	/**
	 * The byte value only selects this overload, which also sets FLAG_FULLSCREEN before the
	 * content is built.
	 */
	public BaseDialog(Context context, byte tag) {
		super(context, R.style.dialog_fullscreen);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initView();
		applyFullScreenLayout();
	}

	protected abstract void initView();

	private void applyFullScreenLayout() {
		Window window = this.getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height= WindowManager.LayoutParams.FILL_PARENT;
		window.setAttributes(params);
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final int getType() {
		return this.type;
	}
}
