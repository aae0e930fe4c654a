/*
 * Rule for processes held by a content provider client or sharing a user id. With reason
 * REASON_PROVIDER_IN_USE, a client package whose "package" value is 1, 2 or 3 gives 3, and so does
 * a user selection of 0 for this package. Otherwise a shared user id equal to the home's gives 1,
 * and any other id gives its "sharedUserId" table value.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

class SharedUserRule extends ProcessRule {
	final ProcessFilter owner;
	private int result;

	SharedUserRule(ProcessFilter filter) {
		result = 0;
		owner = filter;
	}

	@Override
	public boolean matches(EmptyClearCallback launchCache, String pkgName, int launch,
                           ActivityManager.RunningAppProcessInfo record) {

		if (record.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_PROVIDER_IN_USE
				&& record.importanceReasonComponent != null) {
			// Reads the table through getInstance rather than owner.store, and looks up the
			// package of the component named as the importance reason rather than pkgName.
			int value = BwListManager.getInstance(owner.context).getConfigValue("package",
					record.importanceReasonComponent.getPackageName());
			if (value == 1
					|| value == 2
					|| value == 3) {
				this.result = 3;
			} else {
				Integer selectValue = owner.getUserSelection(pkgName);
				if (selectValue != null && selectValue.intValue() == 0) {
					this.result = 3;
				}
			}
		}
		// The shared-user check runs only when the provider branch set nothing.
		if (this.result == 0) {
			try {
				// A failed lookup or a package without a shared user id leaves the result at 0.
				PackageInfo packageInfo = ClearGlobals.getPackageInfo(owner.packageManager, pkgName, 0);
				if (packageInfo != null) {
					String sharedUserId = packageInfo.sharedUserId;
					if (!TextUtils.isEmpty(sharedUserId)) {
						if (sharedUserId.equals(owner.homeSharedUserId)) {
							this.result = 1;
						} else {
							this.result = owner.store.getConfigValue("sharedUserId", sharedUserId);
						}

					}
				}
			} catch (Exception e) {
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
