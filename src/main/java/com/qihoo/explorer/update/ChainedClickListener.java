/*
 * Click handler that dismisses an UpdateDialog first and then forwards the click to a wrapped
 * listener.
 */
package com.qihoo.explorer.update;

import android.view.View;

final class ChainedClickListener implements View.OnClickListener {

	final UpdateDialog dialog;
	
	private View.OnClickListener listener;
	
	public ChainedClickListener(UpdateDialog dialog, View.OnClickListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		// UpdateDialog passes this class only non-null listeners.
		listener.onClick(v);
	}
	
}
