/*
 * Public entry points of the clear plugin. Both check authorization through AuthVerifier and throw
 * RuntimeException when it fails. create initializes and returns the shared ClearPlugin. getModule
 * creates the global provider on first use, stores the context and function manager in the
 * CleanConfig singleton, and returns that singleton as the module.
 */
package com.qihoo360.plugin.clear;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.i.IPlugin;
import com.qihoo360.i.IPluginManager;
import com.qihoo360.mobilesafe.opti.dex.AuthVerifier;
import com.qihoo360.mobilesafe.opti.dex.CleanConfig;
import com.qihoo360.mobilesafe.opti.dex.ClearFactory;
import com.qihoo360.mobilesafe.opti.dex.ClearGlobals;
import com.qihoo360.mobilesafe.opti.dex.ClearPlugin;
import com.qihoo360.mobilesafe.opti.i.IClearModule;
import com.qihoo360.mobilesafe.opti.i.IFunctionManager;

import org.apache.commons.codec.binary.Base64;

public class Entry {
    private static final String TAG = Entry.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Verifies the context, then initializes the ClearPlugin singleton with the context and
     * manager and returns it. Each successful call runs init again on the same instance.
     */
    public static IPlugin create(Context mContext, IPluginManager mManager) {
        if (AuthVerifier.verify(mContext)) {
            ClearPlugin instance = ClearPlugin.getInstance();
            instance.init(mContext, mManager);
            return instance;
        }

        throw new RuntimeException("clear_sdk authorization code error, please set right authorization code");
    }

    public static IClearModule getModule(Context mContext, IFunctionManager manager, String code) {
        boolean authorized = false;

        if (!TextUtils.isEmpty(code)) {
            // A non-empty code is treated as Base64 text; its decoded bytes are checked in place
            // of the default context check.
            authorized = AuthVerifier.verifyWithCode(mContext, Base64.decodeBase64(code.getBytes()));
        } else {
            authorized = AuthVerifier.verify(mContext);
        }

        if (authorized) {
			// The provider is created once, from the application context, and reused by later
			// calls.
			if (ClearGlobals.provider == null) {
				ClearGlobals.provider = ClearFactory.create(mContext.getApplicationContext());
			}
            CleanConfig instance = CleanConfig.getInstance();
            // Each successful call overwrites the singleton's context and function manager, so the
            // most recent caller's values win.
            instance.context = mContext;
            instance.functionManager = manager;
            return instance;
        } else {

            throw new RuntimeException("clear_sdk authorization code error, please set right authorization code");
        }
    }

}
