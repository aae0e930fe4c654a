/*
 * EventCallback that ignores every event.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.callback.EventCallback;

final class NoopCallback implements EventCallback {
	
	final ChoosePathActivity activity;
	
	private NoopCallback(final ChoosePathActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onEvent() {
		// do nothing.
	}
}
