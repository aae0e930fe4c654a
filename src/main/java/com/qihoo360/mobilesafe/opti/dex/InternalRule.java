/*
 * Rule that assigns fixed results for built-in cases, testing each only while the result is still
 * 0. A system package with importance below 300 gets 3. The default IME and this app get 1, and
 * the hard-coded package prefix gets 2. Home handling comes last.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.app.ActivityManager;

class InternalRule extends ProcessRule {
	final ProcessFilter owner;
	private int result;

	InternalRule(ProcessFilter filter) {
		result = 0;
		owner = filter;
	}

	@Override
	public boolean matches(EmptyClearCallback launchCache, String pkgName, int launch,
                           ActivityManager.RunningAppProcessInfo record) {
		int ajd = record.importance;

		if (owner.systemPackages.contains(pkgName) && ajd < 300) {
			this.result = 3;
		}

		// imePackage.startsWith(pkgName) also matches when pkgName is only a prefix of the IME
		// package, and an empty pkgName always matches.
		if (result == 0 && owner.imePackage.startsWith(pkgName)) {
			this.result = 1;
		}

		if (result == 0 && owner.context.getPackageName().equals(pkgName)) {
			this.result = 1;
		}

		if (result == 0
				&& (("com.qihoo360.mobilesafe".equals(pkgName) || pkgName.startsWith("com.qihoo360.mobilesafe")))) {
			this.result = 2;
		}

		// Launch 4 checks the full list of home launchers and gives 1. For any other launch value,
		// the resolved default home gives 1, or, when none resolved, any launcher gives 3.
		if (4 == launch) {
			if (result == 0 && owner.isHomePackage(pkgName)) {
				this.result = 1;
			}
		} else if (this.result == 0) {
			if (owner.hasHomePackage()) {
				if (owner.isHome(pkgName)) {
					this.result = 1;
				}
			} else if (owner.isHomePackage(pkgName)) {
				this.result = 3;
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
