/*
 * Forwards package broadcasts to its ClearFactory. A removal that is part of a replace goes to
 * onPackageChanged, as does any other action, while an outright removal goes to removePackage.
 * Broadcasts whose data URI has no package name are ignored.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

class PackageChangeReceiver extends BroadcastReceiver {
	final ClearFactory owner;
	
	PackageChangeReceiver(ClearFactory factory) {
		owner = factory;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri uri = intent.getData();
		// For a data URI such as "package:com.example.app", the scheme-specific part is the
		// package name.
		String packageName = uri != null ? uri.getSchemeSpecificPart() : null;
        if (!TextUtils.isEmpty(packageName)) {
            if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                if(intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                	owner.onPackageChanged(packageName);
                } else {
                    owner.removePackage(packageName);
                }
            } else {
            	owner.onPackageChanged(packageName);
            }
        }
	}
}
