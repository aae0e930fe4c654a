/*
 * Reads and writes strings, longs, ints and booleans in one preference file of the update module.
 * Each getter falls back to a default when the key is absent, and each setter writes through
 * commit() before returning.
 */
package com.qihoo.appupdate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The update module's own preference file; every call opens it through the given context.
 */
final class PrefUtil {

    private static final String PREF_NAME = "com.qihoo.appupdate";

    private PrefUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE leaves the file readable only by this app.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null when the key was never written.
     */
    static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    static void putString(Context context, String key, String value) {
        // commit() writes to disk before it returns, so a caller on the main thread waits for that
        // I/O.
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * Reading a key stored with another put method throws ClassCastException, so each key must
     * keep one type.
     */
    static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }
}
