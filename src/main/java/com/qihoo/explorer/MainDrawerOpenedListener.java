/*
 * On drawer open, sets dialogShowing, refreshes the hidden state and re-enables sliding, which
 * MainLeftOpenedListener may have turned off.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.slidingmenu.DrawerOpenedListener;

final class MainDrawerOpenedListener implements DrawerOpenedListener {

	final MainActivity activity;

	MainDrawerOpenedListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDrawerOpened() {
		activity.dialogShowing = true;
		activity.refreshHiddenState();
		activity.getSlidingMenu().setSlidingEnabled(true);
	}
}
