/*
 * Rule that looks a package up in the store's "process", "package" and "greylist" tables in that
 * order, keeping the first nonzero value. A "process" value is ignored unless AppUtils.getAppType
 * reports type 6. Values 1, 2 and 3 are then remapped by the process's oom_adj: at 9 or above, 1
 * becomes 9 and 2 or 3 become 8.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.app.ActivityManager;

class GreyListRule extends ProcessRule {
	final ProcessFilter owner;
	private int result;

	GreyListRule(ProcessFilter filter) {
		result = 0;
		owner = filter;
	}

	@Override
	public boolean matches(EmptyClearCallback launchCache, String pkgName, int launch,
                           ActivityManager.RunningAppProcessInfo record) {
		this.result = owner.store.getConfigValue("process", pkgName);
		if (result != 0
				&& AppUtils.getAppType(pkgName, owner.packageManager) != 6) {
			this.result = 0;
		}
		if (this.result == 0) {
			this.result = owner.store.getConfigValue("package", pkgName);
		}
		if (this.result == 2 || this.result == 3 || this.result == 1) {
			// readOomAdj returns null when the proc file cannot be read or parsed, and then the
			// value is left unchanged.
			Integer oomAdj = ProcessFilter.readOomAdj(record.pid);
			if (oomAdj != null && oomAdj.intValue() >= 9) {
				if (result == 1) {
					this.result = 9;
				} else {
					this.result = 8;
				}
			}
		}
		// The greylist table is consulted only when both earlier lookups gave 0.
		if (this.result == 0) {
			this.result = owner.store.getConfigValue("greylist", pkgName);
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
