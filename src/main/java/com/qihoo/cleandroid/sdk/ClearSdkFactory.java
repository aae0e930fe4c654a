package com.qihoo.cleandroid.sdk;

import android.content.Context;

import com.qihoo.cleandroid.sdk.internal.CleanSdk;
import com.qihoo360.mobilesafe.opti.i.cloudquery.IClearQuery;
import com.qihoo360.mobilesafe.opti.i.whitelist.IUserBWList;

/**
 * Creates the plug-in's query and list objects for the host. Each call loads the plug-in on first
 * use and throws a RuntimeException when it can not be loaded or refuses the authorization.
 */
public final class ClearSdkFactory {

	private ClearSdkFactory() {
	}

	/**
	 * The user black/white list numbered type: 2 cache, 3 APK, 4 uninstalled residue.
	 */
	public static IUserBWList createUserBWList(Context context, int type) {
		return CleanSdk.getModule(context).getUserBWListImpl(context, type);
	}

	/**
	 * A new per-app trash path query; the caller releases it with destroy().
	 */
	public static IClearQuery createClearQuery(Context context) {
		return CleanSdk.getModule(context).getClearQueryImpl(context);
	}
}
