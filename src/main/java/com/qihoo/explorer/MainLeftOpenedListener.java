/*
 * On left menu open, sets menuBlocked and turns sliding off while the current tab is Dir or Cloud.
 * It then reloads the current tab.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.slidingmenu.LeftOpenedListener;

final class MainLeftOpenedListener implements LeftOpenedListener {

	final MainActivity activity;

	MainLeftOpenedListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLeftOpened() {
		activity.menuBlocked = true;
		if (MainActivity.currentTab == NavigationMode.Dir || MainActivity.currentTab == NavigationMode.Cloud) {
			activity.getSlidingMenu().setSlidingEnabled(false);
		}
		activity.reloadCurrentTab();
	}
}
