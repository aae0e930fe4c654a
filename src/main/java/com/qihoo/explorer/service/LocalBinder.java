package com.qihoo.explorer.service;

import android.os.Binder;

/**
 * Bound clients get the ClipboardService instance itself.
 */
public final class LocalBinder extends Binder {
	final ClipboardService service;

	LocalBinder(ClipboardService service) {
		this.service = service;
	}

	public final ClipboardService getService() {
		return service;
	}
}
