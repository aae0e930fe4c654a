package com.qihoo.explorer.service;

import android.view.View;

/**
 * Passes a tap on the floating clipboard entry to the callback set on the service, if any.
 */
final class ViewClickListener implements View.OnClickListener {
	final ClipboardService service;

	ViewClickListener(ClipboardService service) {
		this.service = service;
	}

	@Override
	public final void onClick(View v) {
		if (service.callback != null) {
			service.callback.onClipboardClick();
		}
	}
}
