/*
 * First rule in ProcessFilter's chain: a package on the store's user white list gets result 1, and
 * checkProcess stops there before any other rule. Otherwise the result stays at the 0 left by
 * reset(), so reset() must precede matches().
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.app.ActivityManager;

class ProtectedRule extends ProcessRule {
	final ProcessFilter owner;
	private int result;

	ProtectedRule(ProcessFilter filter) {
		result = 0;
		owner = filter;
	}

	@Override
	public boolean matches(EmptyClearCallback launchCache, String pkgName, int launch,
                           ActivityManager.RunningAppProcessInfo record) {
		if (owner.store.isUserWhite(pkgName)) {
			this.result = 1;
		}
		return result != 0;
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
