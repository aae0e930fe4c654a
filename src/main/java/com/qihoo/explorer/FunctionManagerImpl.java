/*
 * Answers an SDK's interface lookups by class name and returns a matching plug-in implementation,
 * or null. Each query builds a new object, except for IUpdate. That updater is created once and
 * stored on the application, so later queries share it. Implementations that need a context get
 * the application context, not an activity.
 */
package com.qihoo.explorer;

import android.util.Log;

import com.qihoo.cleandroid.sdk.plugins.ApkScanProcessImpl;
import com.qihoo.cleandroid.sdk.plugins.ClearSDKUpdateImpl;
import com.qihoo.cleandroid.sdk.plugins.PtManagerImpl;
import com.qihoo.cleandroid.sdk.plugins.SharedPreferencesImpl;
import com.qihoo360.i.v1.main.pt.IPtManager;
import com.qihoo360.mobilesafe.opti.i.IFunctionManager;
import com.qihoo360.mobilesafe.opti.i.plugins.IApkScanProcess;
import com.qihoo360.mobilesafe.opti.i.plugins.ISharedPreferences;
import com.qihoo360.mobilesafe.opti.i.plugins.IUpdate;

final class FunctionManagerImpl implements IFunctionManager {
    final QihooApplication application;

    FunctionManagerImpl(QihooApplication application) {
        this.application = application;
    }

    @Override
    public final Object query(Class<?> cls) {
        // Comparing getName strings matches by name, so a class object with the same name from
        // another class loader also matches.
        String canonicalName = cls.getName();
        if (canonicalName.equals(IPtManager.class.getName())) {
            return new PtManagerImpl();
        }
        if (canonicalName.equals(ISharedPreferences.class.getName())) {
            return new SharedPreferencesImpl(this.application.getApplicationContext());
        }
        if (canonicalName.equals(IApkScanProcess.class.getName())) {
            return new ApkScanProcessImpl(this.application.getApplicationContext());
        }
        if (canonicalName.equals(IUpdate.class.getName())) {
            // The first IUpdate query creates the updater; every later one returns the stored
            // instance.
            if (this.application.clearSdkUpdater == null) {
                this.application.clearSdkUpdater = new ClearSDKUpdateImpl(this.application.getApplicationContext());
            }
            return this.application.clearSdkUpdater;
        }
        // An unknown interface is logged and answered with null, so callers must check the result.
        Log.e("FunctionManagerImpl", "query interface is not supported " + canonicalName);
        return null;
    }
}
