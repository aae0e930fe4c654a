/*
 * Reads values from the cid_config settings and builds a device identifier. getCid parses the cid
 * once and caches it in a static field. getDeviceId prefers the telephony device id and falls back
 * to getHashedId, which hashes the android id plus the serial read through reflection.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class VersionUtils {
    public static final String TAG = VersionUtils.class.getSimpleName();

    /**
     * -1 means not loaded yet. A read or parse failure caches 0, so the read is not repeated.
     */
    private static int sCid = -1;

    public static boolean isCidZero(Context context) {
        return getCid(context) == 0;
    }

    public static int getCid(Context context) {
        if (sCid == -1) {
            try {
                String cid = FileUtils.readConfig(context, "cid_config", "sdk", "cid");
                // Integer.valueOf throws on a null or non-numeric value, which the catch turns
                // into 0.
                sCid = Integer.valueOf(cid);
            } catch (Exception e) {
                sCid = 0;
            }
        }
        return sCid;
    }

    /**
     * The version of the config, "version" of section "sdk" in cid_config. A missing or unparsable
     * value gives 0.
     */
    public static int getConfigVersion(Context context) {
        try {
            return Integer.valueOf(FileUtils.readConfig(context, "cid_config", "sdk", "version"));
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getDeviceId(Context c) {
        if (c != null) {
            TelephonyManager tm = (TelephonyManager) c
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    // Any exception, such as a missing permission, falls through to the hashed id,
                    // as does a null id.
                    String imei = tm.getDeviceId();
                    if (imei != null) {
                        return tm.getDeviceId();
                    }
                } catch (Exception e) {
                }
            }
        }
        return getHashedId(c);

    }

    public synchronized static String getSerialNo() {
        String serial = null;
        try {
            // SystemProperties is reached by reflection. Any failure, or an unset property, yields
            // an empty string.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            if (clazz != null) {
                Method getString = clazz.getMethod("get", String.class,
                        String.class);
                if (getString != null) {
                    // The receiver is ignored because get is static. The second argument is the
                    // default returned when ro.serialno is unset.
                    serial = (String) getString.invoke(clazz, "ro.serialno", "");
                }
            }
        } catch (Exception e) {
        }

        return serial == null ? "" : serial;
    }

    /**
     * A null context hashes an empty android id. Returns 16 uppercase characters taken from index 8 to 23 of the
     * digest hex of android id + serial, so the digest hex must be at least 24 characters long.
     */
    public synchronized static String getHashedId(Context context) {
        String androidId = context == null ? null : Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        androidId = androidId == null ? "" : androidId;
        String sn = getSerialNo();
        // The same android id and serial always give the same 16-character id.
        return CryptoUtils.md5Hex(androidId + sn).substring(8, 24).toUpperCase();
    }

}
