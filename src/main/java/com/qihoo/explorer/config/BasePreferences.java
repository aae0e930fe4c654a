/*
 * Provides string-only storage over a SharedPreferences file that each subclass supplies through
 * prefs(), with prefsName() and prefsNameFor(qid) naming that file. Booleans are saved as the text
 * "true" or "false". Every write commits its editor before returning.
 */
package com.qihoo.explorer.config;

import android.content.SharedPreferences;

import com.qihoo.explorer.model.Array;
import com.qihoo.explorer.model.KVPair;

import java.util.Map;

public abstract class BasePreferences {
    private static final String EMPTY = "";

    protected abstract SharedPreferences prefs();

    protected abstract String prefsName();

    protected abstract String prefsNameFor(String str);
    
    protected BasePreferences() {
    }
    
    /**
     * Writes all pairs through one editor and a single commit, so the batch lands together.
     */
    public final void putAll(Array array) {
        SharedPreferences.Editor editor = prefs().edit();
        int size = array.size();
        for (int i = 0; i < size; i++) {
            KVPair kVPair = array.get(i);
            editor.putString(kVPair.getKey(), kVPair.getValue());
        }
        editor.commit();
    }
    
    private void savePairs(Map<String, String> map) {
        SharedPreferences.Editor edit = prefs().edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            edit.putString(entry.getKey(), entry.getValue());
        }
        edit.commit();
    }
    
    public final Boolean getBoolean(String key, Boolean defValue) {
        String value = getString(key, EMPTY);
        // The identity check against EMPTY picks defValue when the lookup returned the default
        // object itself. Stored text other than exactly "true", such as "TRUE", reads as false.
        // defValue is unboxed, so it must not be null when the key is missing.
        return value == EMPTY ? defValue.booleanValue() : "true".equals(value) ? true : false;
    }
    
    public final void putBoolean(String key, Boolean value) {
        putString(key, value.booleanValue() ? "true" : "false");
    }
    
    public final String getString(String key) {
        return getString(key, EMPTY);
    }
    
    public final void putString(String key, String s) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString(key, s);
        editor.commit();
    }
    
    public final String getString(String key, String defValue) {
        // A null default becomes EMPTY, so this lookup never passes null as its default.
        String def = defValue == null ? EMPTY : defValue;
        return prefs().getString(key, def);
    }

}
