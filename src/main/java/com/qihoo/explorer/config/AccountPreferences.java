/*
 * Keeps settings for each signed-in user in a SharedPreferences file named after the user's qid
 * plus "_config", reached through one lazily built shared instance. The file is picked once, in
 * the constructor. When the qid changes, clearInstance must run before getInstance, or reads and
 * writes keep going to the previous user's file.
 */
package com.qihoo.explorer.config;

import android.content.SharedPreferences;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.util.UserHelper;

public final class AccountPreferences extends BasePreferences {
    public static AccountPreferences instance = null;
    protected static SharedPreferences prefs = null;

    protected AccountPreferences() {
        prefs = QihooApplication.getInstance().getSharedPreferences(prefsName(), 0);
    }
    
    public static AccountPreferences getInstance() {
        if (instance == null) {
            instance = new AccountPreferences();
        }
        return instance;
    }
    
    public static void clearInstance() {
        instance = null;
    }
    
    private static AccountPreferences reset() {
        clearInstance();
        return getInstance();
    }

    @Override
    protected final String prefsName() {
        return UserHelper.getUserQid() + "_config";
    }

    @Override
    protected final String prefsNameFor(String qid) {
        return qid + "_config";
    }

    @Override
    protected final SharedPreferences prefs() {
        return prefs;
    }
    
}
