/*
 * Reads and writes long settings in the default shared preferences, opened through the application
 * context when there is one, so any caller's context reaches the same store. A single lazily
 * created instance serves all callers.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The engine's settings, kept in the app's default preferences (the store the host hands out as
 * ISharedPreferences).
 */
public class PrefsManager {

    private static PrefsManager instance;

    public static synchronized PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }

    public long getLong(Context context, String key, long defValue) {
        // A failed read, such as a value stored under the key with another type, yields the
        // default instead of throwing.
        try {
            return prefs(context).getLong(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    public void putLong(Context context, String key, long value) {
        // commit() writes synchronously on the calling thread before returning.
        prefs(context).edit().putLong(key, value).commit();
    }
}
