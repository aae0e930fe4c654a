/*
 * Base for the checks ProcessFilter.checkProcess runs in sequence: matches() decides, getResult()
 * reports the code from the last match, and reset() clears it before each check. By default a rule
 * never matches and reports 0.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.app.ActivityManager;

public abstract class ProcessRule {
    public boolean matches(EmptyClearCallback launchCache, String pkgName, int launch,
                           ActivityManager.RunningAppProcessInfo record) {
        return false;
    }

    public int getResult() {
        return 0;
    }

    public void reset() {
    }
}
