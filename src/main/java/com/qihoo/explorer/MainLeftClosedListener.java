/*
 * When the left menu closes, clears menuBlocked, which MainLeftOpenedListener sets when it opens.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.slidingmenu.LeftClosedListener;

final class MainLeftClosedListener implements LeftClosedListener {

	final MainActivity activity;

	MainLeftClosedListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLeftClosed() {
		activity.menuBlocked = false;
	}
}
