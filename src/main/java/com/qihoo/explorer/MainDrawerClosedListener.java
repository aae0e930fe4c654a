/*
 * When the drawer closes, clears dialogShowing, which MainDrawerOpenedListener sets when the
 * drawer opens.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.slidingmenu.DrawerClosedListener;

final class MainDrawerClosedListener implements DrawerClosedListener {

	final MainActivity activity;

	MainDrawerClosedListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDrawerClosed() {
		activity.dialogShowing = false;
	}
}
