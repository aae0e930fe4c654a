package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Usage counters (see StatCounterType), counted locally in the preferences "o_c_stat". Nothing is
 * sent anywhere: a due report writes the counts to the engine log (FileLogger) and starts them
 * again from 0.
 */
public class ClearStatReporter {

    private static final String PREFS_NAME = "o_c_stat";
    private static final String KEY_LAST_REPORT = "last_report";
    private static final long REPORT_INTERVAL = 24L * 60 * 60 * 1000;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String key(int code) {
        return "count_" + code;
    }

    public static synchronized void incrementCounter(Context context, int code) {
        SharedPreferences sp = prefs(context);
        sp.edit().putLong(key(code), sp.getLong(key(code), 0L) + 1).commit();
    }

    /**
     * The first call only starts the period. Once a day has passed since the last report (in
     * either clock direction), the counts are logged and reset.
     *
     * @return true when a report was made
     */
    public static synchronized boolean reportIfDue(Context context) {
        SharedPreferences sp = prefs(context);
        long now = System.currentTimeMillis();
        long last = sp.getLong(KEY_LAST_REPORT, 0L);
        SharedPreferences.Editor editor = sp.edit();
        if (last == 0L) {
            editor.putLong(KEY_LAST_REPORT, now).commit();
            return false;
        }
        if (Math.abs(now - last) < REPORT_INTERVAL) {
            return false;
        }
        StringBuilder sb = new StringBuilder("stat");
        for (StatCounterType type : StatCounterType.values()) {
            sb.append(' ').append(type.name()).append('=').append(sp.getLong(key(type.code), 0L));
            editor.remove(key(type.code));
        }
        FileLogger.log(ClearStatReporter.class.getSimpleName(), sb.toString());
        editor.putLong(KEY_LAST_REPORT, now).commit();
        return true;
    }
}
