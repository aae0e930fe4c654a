/*
 * Confirm handler for the forced-update dialog that hands control to the helper's
 * installOrDownload step.
 */
package com.qihoo.explorer.update;

import com.qihoo.explorer.view.ConfirmListener2;

final class ForceUpdateCallback implements ConfirmListener2 {
	final UpdateHelper owner;

	ForceUpdateCallback(UpdateHelper o) {
		owner = o;
	}

	@Override
	public final void onConfirm() {
		owner.installOrDownload();
	}
}
