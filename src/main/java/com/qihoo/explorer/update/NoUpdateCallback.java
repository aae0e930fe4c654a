/*
 * Confirm handler for the no-updates message; onConfirm is empty and triggers nothing.
 */
package com.qihoo.explorer.update;

import com.qihoo.explorer.view.ConfirmListener2;

final class NoUpdateCallback implements ConfirmListener2 {
	final UpdateHelper owner;

	NoUpdateCallback(UpdateHelper o) {
		owner = o;
	}

	@Override
	public final void onConfirm() {
	}
}
