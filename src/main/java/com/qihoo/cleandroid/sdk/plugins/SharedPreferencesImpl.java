/*
 * Gives the plug-in the host's settings by returning the default preferences for the context
 * passed in; no SharedPreferences is kept here, so each call goes back to PreferenceManager.
 */
package com.qihoo.cleandroid.sdk.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.qihoo360.mobilesafe.opti.i.plugins.ISharedPreferences;

/**
 * The host's settings store: the application's default preferences.
 */
public class SharedPreferencesImpl implements ISharedPreferences {

	private final Context context;

	public SharedPreferencesImpl(Context context) {
		this.context = context;
	}

	@Override
	public SharedPreferences getDefaultSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
