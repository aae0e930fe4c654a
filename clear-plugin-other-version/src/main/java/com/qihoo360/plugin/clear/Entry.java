/*
 * Checks an authorization code and, if the check passes, returns the shared PluginEnvironment
 * after storing the caller's context and function manager in it. A non-empty code is
 * Base64-decoded from its default-charset bytes, and an empty or null code uses the context-only
 * check. A failed check throws RuntimeException rather than returning null.
 */
package com.qihoo360.plugin.clear;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.opti.dex.PackageQueryProxy;
import com.qihoo360.mobilesafe.opti.dex.ModuleFactory;
import com.qihoo360.mobilesafe.opti.dex.ModuleAuthorizer;
import com.qihoo360.mobilesafe.opti.dex.PluginEnvironment;
import com.qihoo360.mobilesafe.opti.i.IClearModule;
import com.qihoo360.mobilesafe.opti.i.IFunctionManager;

import org.apache.commons.codec.binary.Base64;

public class Entry {
    private static final boolean DEBUG = false;
    public static final int SDK_VERSION_CODE = 2;
    public static final String SDK_VERSION_NAME = "3.1.5.1001";
    private static final String TAG = Entry.class.getSimpleName();

    public static IClearModule getModule(Context context, IFunctionManager functionManager, String authorizationCode) {
        boolean authorized;
        if (!TextUtils.isEmpty(authorizationCode)) {
            authorized = ModuleAuthorizer.authorize(context, Base64.decodeBase64(authorizationCode.getBytes()));
        } else {
            authorized = ModuleAuthorizer.authorize(context);
        }
        if (authorized) {
            // The delegate is created only on the first authorized call and is reused afterward.
            if (PackageQueryProxy.delegate == null) {
                PackageQueryProxy.delegate = ModuleFactory.create(context);
            }
            PluginEnvironment instance = PluginEnvironment.getInstance();
            // These fields are overwritten on every authorized call, so all callers share one
            // instance that holds the latest context and function manager.
            instance.context = context;
            instance.functionManager = functionManager;
            return instance;
        }
        throw new RuntimeException("clear_sdk authorization code error, please set right authorization code");
    }
}
