/*
 * Static helpers for device identity. getCidSdk reads a number from the "cid_config" settings once
 * and caches it. getDeviceId prefers the telephony device id and otherwise falls back to
 * getAndroidIdHash. That fallback combines the secure Android ID with the system serial property
 * read through reflection, and returns a slice of their digest.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class DeviceInfo
{
    public static final String TAG = DeviceInfo.class.getSimpleName();
    /**
     * -1 means not read yet. After the first call the field holds the parsed value, or 0.
     */
    private static int sdkCache = -1;

    public static boolean isCidSdkZero(Context context)
    {
        return getCidSdk(context) == 0;
    }

    public static int getCidSdk(Context context) {
        if (sdkCache == -1) {
            try {
                String sdk = FileUtils2.readConfig(context, "cid_config", "sdk", "");
                sdkCache = Integer.valueOf(sdk);

            } catch (Exception e) {
                // Any failure to read or parse the setting caches 0, so the setting is not read
                // again during the life of the process.
                sdkCache = 0;
            }

        }

        return sdkCache;
    }

    public static String getDeviceId(Context context) {
        if (context != null) {
            // "phone" is the telephony service name. A missing service, a null id or any exception
            // from getDeviceId (such as a missing permission) drops through to the hash fallback.
            TelephonyManager tm = (TelephonyManager)context.getSystemService("phone");
            if (tm != null) {
                try {
                    if (tm.getDeviceId() != null) {
                        return tm.getDeviceId();
                    }
                } catch (Exception ignored) {
                }
            }

        }

        return getAndroidIdHash(context);
    }

    public static synchronized String getSerialNumber() {
        String serial = null;
        try
        {
            // android.os.SystemProperties is a hidden platform class, so its static get(key,
            // default) is reached by reflection. The class object is passed as the ignored
            // receiver of that static call.
            Class systemProperties = Class.forName("android.os.SystemProperties");
            if (systemProperties != null) {
                Method get = systemProperties.getMethod("get", new Class[] { String.class, String.class });

                if (get != null)
                    serial = (String)get.invoke(systemProperties, new Object[] { "ro.serialno", "" });
            }
        }
        catch (Exception ignored)
        {
        }
        if (serial == null)
            serial = "";
        return serial;
    }

    public static synchronized String getAndroidIdHash(Context context) {
        String androidId = context == null ? null : Settings.Secure.getString(context.getContentResolver(), "android_id");
        if (androidId == null)
            androidId = "";
        String SN = getSerialNumber();
        // androidId and the serial each become "" when missing. The result is characters 8 to 23
        // of the digest, upper-cased, which needs a digest string of at least 24 characters.
        return FileUtils2.digest(androidId + SN).substring(8, 24).toUpperCase();
    }
}
