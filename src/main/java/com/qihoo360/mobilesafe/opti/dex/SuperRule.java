/*
 * Rule that matches any package with a nonzero "super" table value and reduces it to 1, so the
 * exact table value never reaches checkProcess. It runs third, after the protected and user
 * selection rules.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.app.ActivityManager;

class SuperRule extends ProcessRule {
	final ProcessFilter owner;
	private int result;

	SuperRule(ProcessFilter filter) {
		result = 0;
		owner = filter;
	}

	@Override
	public boolean matches(EmptyClearCallback launchCache, String pkgName, int launch,
                           ActivityManager.RunningAppProcessInfo record) {
		this.result = owner.store.getConfigValue("super", pkgName);

		if (result != 0){
			this.result = 1;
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
