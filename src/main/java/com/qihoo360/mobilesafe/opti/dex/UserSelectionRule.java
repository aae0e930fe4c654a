/*
 * Second rule in ProcessFilter's chain: it reads the user's per-package flag through
 * getUserSelection. A flag of 1 gives result 5, 0 gives 6, and null or any other value is no
 * match. UserBWListAdapter only ever stores 0 or 1.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.app.ActivityManager;

class UserSelectionRule extends ProcessRule {
	final ProcessFilter owner;
	private int result;

	UserSelectionRule(ProcessFilter filter) {
		result = 0;
		owner = filter;
	}

	@Override
	public boolean matches(EmptyClearCallback launchCache, String pkgName, int launch,
                           ActivityManager.RunningAppProcessInfo record) {
		Integer value = owner.getUserSelection(pkgName);
		if (value != null) {
			if (value.intValue() == 1) {
				this.result = 5;
			} else if (value.intValue() == 0) {
				this.result = 6;
			}
		}
		return this.result != 0;
	}

	@Override
	public void reset() {
		this.result = 0;
	}

	@Override
	public int getResult() {
		return this.result;
	}
}
