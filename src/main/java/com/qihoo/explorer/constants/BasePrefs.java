/*
 * Keeps every value as a string in the SharedPreferences that a subclass returns from
 * getPreferences, with booleans stored as "true" or "false". Each write opens an editor and
 * commits synchronously before returning. Reads fall back to an empty string, and getBoolean tells
 * an unset key from a stored one by object identity.
 */
package com.qihoo.explorer.constants;

import android.content.SharedPreferences;

import com.qihoo.explorer.model.Array;
import com.qihoo.explorer.model.KVPair;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public abstract class BasePrefs
{
    private static final String EMPTY = "";
    
    protected BasePrefs()
    {
    }
    
    protected abstract String getFileName();
    
    protected abstract String getFileName(String userId);
    
    protected abstract SharedPreferences getPreferences();
    
    public final void putBoolean(String key, Boolean value)
    {
        // Unboxes value, so a null Boolean throws NullPointerException here before anything is
        // written.
        putString(key, value ? "true" : "false");
    }
    
    public final void putString(String key, String value)
    {
        SharedPreferences pref = getPreferences();
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // commit writes to disk synchronously and returns a success flag, which is ignored here.
        // Each putString call costs one commit.
        editor.commit();
    }
    
    /**
     * Writes every pair through one editor and commits once. If two pairs share a key, the later
     * one wins, and an empty list commits no change.
     */
    public final void putPairs(Array list)
    {
        SharedPreferences pref = getPreferences();
        SharedPreferences.Editor editor = pref.edit();
        int length = list.size();
        for (int i = 0; i < length; i++)
        {
            KVPair pair = list.get(i);
            editor.putString(pair.getKey(), pair.getValue());
        }
        editor.commit();
    }
    
    /**
     * Same batching as putPairs, but it takes a Map, so keys cannot repeat.
     */
    private void putAllStrings(Map<String, String> map)
    {
        SharedPreferences pref = getPreferences();
        SharedPreferences.Editor editor = pref.edit();
        Iterator<Entry<String, String>> iter = map.entrySet().iterator();
        while (iter.hasNext())
        {
            Entry<String, String> entry = iter.next();
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }
    
    public final String getString(String key)
    {
        return getString(key, EMPTY);
    }

    /**
     * A null default is replaced with the empty string, so a missing key yields "" rather than
     * null.
     */
    public final String getString(String key, String defaultValue)
    {
        if (defaultValue == null) {
            defaultValue = EMPTY;
        }
        SharedPreferences pref = getPreferences();
        return pref.getString(key, defaultValue);
    }
    
    public final Boolean getBoolean(String key, Boolean defaultValue)
    {
        String DEFAULT = EMPTY;
        String result = getString(key, DEFAULT);
        boolean value;
        // identity check: an unset key returns the very default instance
        if (result != DEFAULT)
        {
            // The match is exact and case-sensitive: a stored "true" gives true, while "TRUE", "1"
            // or any other text gives false.
            value = "true".equals(result) ? true : false;
        }
        else
        {
            // Reached only when the key is unset. A null defaultValue unboxes to a
            // NullPointerException here.
            value = defaultValue;
        }
        return value;
    }
    
}
