/*
 * Caches a key and a token, taken from the native library when it loads and from IdentityProvider
 * defaults otherwise.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.opti.jni.dex.TrashClearDatabaseNative;

/**
 * jni存取信息帮助
 * 
 */
public class NativeInfoHelper {

	/**
	 * Returns 0 when the native library is not loaded.
	 */
	public static int queryNativeFlag(int flag) {
		if (TrashClearDatabaseNative.isLoaded()) {
			return TrashClearDatabaseNative.f25(flag);
		}
		return 0;
	}

	private static String key;
	private static String token;

	public static String getToken() {
		if (!TextUtils.isEmpty(token)) {
			return token;
		}
		if (!TextUtils.isEmpty(token)) {
			return token;
		}
		// getToken never loads the library itself, so a native token is returned only after
		// initKeys has run.
		return token = IdentityProvider.getDefaultToken();
	}

	public static String getKey(Context context) {
		if (!TextUtils.isEmpty(key)) {
			return key;
		}
		initKeys(context);
		if (!TextUtils.isEmpty(key)) {
			return key;
		}
		return key = IdentityProvider.getDefaultKey();
	}

	public static synchronized boolean initKeys(Context context) {
		final boolean bLoad = TrashClearDatabaseNative.loadLibrary(context);
		if (bLoad) {
			// Only empty values are filled, so an existing key or token is kept across calls.
			if (TextUtils.isEmpty(key)) {
				key = TrashClearDatabaseNative.f26(System.currentTimeMillis());
			}
			if (TextUtils.isEmpty(token)) {
				token = TrashClearDatabaseNative.f27(System.currentTimeMillis());
			}
		}
		return bLoad;
	}

}
