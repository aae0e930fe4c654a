/*
 * Confirm handler for the no-network message; onConfirm is empty, so confirming triggers nothing
 * further.
 */
package com.qihoo.explorer.update;

import com.qihoo.explorer.view.ConfirmListener2;

final class NoNetworkCallback implements ConfirmListener2 {
	final UpdateHelper owner;

	NoNetworkCallback(UpdateHelper o) {
		owner = o;
	}

	@Override
	public final void onConfirm() {
	}
}
