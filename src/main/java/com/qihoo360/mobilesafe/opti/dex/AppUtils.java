package com.qihoo360.mobilesafe.opti.dex;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Installed-application helpers of the process cleaner and the cache scanner.
 */
public class AppUtils {

    /** getAppType: the package is not installed. */
    public static final int APP_TYPE_NONE = 0;
    /** getAppType: an application the user installed. */
    public static final int APP_TYPE_USER = 1;
    /** getAppType: an application of the system image (also when updated). */
    public static final int APP_TYPE_SYSTEM = 6;

    /** The application's label, or the package name when it has none or is not installed. */
    public static String getAppLabel(String packageName, PackageManager packageManager) {
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
            CharSequence label = ai.loadLabel(packageManager);
            if (label != null && label.length() > 0) {
                return label.toString();
            }
        } catch (Exception e) {
        }
        return packageName;
    }

    /** A new array holding the values and then value. */
    public static int[] append(int[] values, int value) {
        if (values == null) {
            return new int[] { value };
        }
        int[] result = new int[values.length + 1];
        System.arraycopy(values, 0, result, 0, values.length);
        result[values.length] = value;
        return result;
    }

    /** Package names of the installed applications that belong to the system image. */
    public static List<String> listSystemPackages(PackageManager packageManager) {
        List<String> result = new ArrayList<String>();
        try {
            List<ApplicationInfo> apps = packageManager.getInstalledApplications(0);
            if (apps != null) {
                for (ApplicationInfo app : apps) {
                    if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        result.add(app.packageName);
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /** The package of the current default input method, or "" when none is set. */
    public static String getDefaultIme(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD);
            if (!TextUtils.isEmpty(id)) {
                ComponentName cn = ComponentName.unflattenFromString(id);
                if (cn != null) {
                    return cn.getPackageName();
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /** The package's shared user id, or "" when it has none or is not installed. */
    public static String getSharedUserId(String packageName, PackageManager packageManager) {
        try {
            PackageInfo pi = packageManager.getPackageInfo(packageName, 0);
            if (pi != null && pi.sharedUserId != null) {
                return pi.sharedUserId;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /** APP_TYPE_SYSTEM, APP_TYPE_USER or APP_TYPE_NONE. */
    public static int getAppType(String packageName, PackageManager packageManager) {
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
            return (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? APP_TYPE_SYSTEM : APP_TYPE_USER;
        } catch (Exception e) {
            return APP_TYPE_NONE;
        }
    }
}
