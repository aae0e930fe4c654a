/*
 * Lazily created single instance holding the app-wide "common_config" preferences file, opened in
 * private mode. The constructor stores the opened preferences in a static field, and
 * getPreferences returns that field to the BasePrefs read and write methods.
 */
package com.qihoo.explorer.constants;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.explorer.QihooApplication;

public final class CommonConfigPrefs extends BasePrefs
{
    protected static SharedPreferences prefs = null;
    public static CommonConfigPrefs instance = null;

    protected CommonConfigPrefs()
    {
        super();
        Context context = QihooApplication.getInstance();
        // prefs is static but set only here, so it stays null until the first getInstance call
        // builds an instance.
        prefs = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
    }

    public static CommonConfigPrefs getInstance()
    {
        if (instance == null)
        {
            instance = new CommonConfigPrefs();
        }
        return instance;
    }

    private static CommonConfigPrefs recreate()
    {
        clearInstance();
        return getInstance();
    }

    private static void clearInstance()
    {
        instance = null;
    }

    @Override
    protected final String getFileName()
    {
        return "common_config";
    }
    
    @Override
    protected final String getFileName(String userId)
    {
        return "common_config";
    }
    
    @Override
    protected final SharedPreferences getPreferences()
    {
        return prefs;
    }

}
