/*
 * Opens one SharedPreferences file, "common_config", that is the same for every user, through a
 * lazily built single instance; BasePreferences supplies the reading and writing.
 */
package com.qihoo.explorer.config;

import android.content.SharedPreferences;

import com.qihoo.explorer.QihooApplication;

public final class CommonPreferences extends BasePreferences {
    public static CommonPreferences instance = null;
    /**
     * Static and assigned by the constructor, so it refers to the file opened by the latest
     * instance.
     */
    protected static SharedPreferences prefs = null;
    
    protected CommonPreferences() {
        prefs = QihooApplication.getInstance().getSharedPreferences(prefsName(), 0);
    }
    
    public static CommonPreferences getInstance() {
        if (instance == null) {
            instance = new CommonPreferences();
        }
        return instance;
    }
    
    private static CommonPreferences recreate() {
        clearInstance();
        return getInstance();
    }
    
    private static void clearInstance() {
        instance = null;
    }

    @Override
    protected final String prefsName() {
        return "common_config";
    }

    @Override
    protected final String prefsNameFor(String qid) {
        // Ignores qid and returns the fixed name, so unlike AccountPreferences every user gets the
        // same file.
        return prefsName();
    }

    @Override
    protected final SharedPreferences prefs() {
        return prefs;
    }

}
