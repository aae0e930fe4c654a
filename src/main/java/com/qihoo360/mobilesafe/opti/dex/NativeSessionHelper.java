/*
 * Loads the native library on demand and caches two strings made by native calls from the current
 * time: one as sessionKey and one as sessionTag. getSessionKey triggers initNative while the key
 * is still empty. getNativeValue returns 0 whenever the library is not loaded.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.opti.jni.dex.TrashClearDatabaseNative;

public class NativeSessionHelper {

	public static String sessionTag = null;

	private static String sessionKey = null;

	
	public static int getNativeValue(int taskId) {
		if (TrashClearDatabaseNative.isLoaded()) {
			return TrashClearDatabaseNative.f25(taskId);
		}
		return 0;
	}

	
	/**
	 * If loading fails, the key stays unset, and null or an empty value is returned.
	 */
	public static String getSessionKey(Context context) {
		if (TextUtils.isEmpty(sessionKey)) {
			initNative(context);
		}
		return sessionKey;
	}

	
	/**
	 * Synchronized, and each value is assigned only while it is empty, so repeat calls keep the
	 * first key and tag and only report whether loading succeeded.
	 */
	public static synchronized boolean initNative(Context context) {
		boolean result = TrashClearDatabaseNative.loadNative(context);
		if (result) {
			if (TextUtils.isEmpty(sessionKey)) {
				sessionKey = TrashClearDatabaseNative.f26(System
						.currentTimeMillis());
			}
			if (TextUtils.isEmpty(sessionTag)) {
				sessionTag = TrashClearDatabaseNative.f27(System
						.currentTimeMillis());
			}
		}

		return result;
	}

}
