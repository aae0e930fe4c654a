package com.qihoo360.mobilesafe.opti.dex;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.SystemClock;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Memory use of running processes in KB (proportional set size from the ActivityManager, else the
 * resident size from /proc/<pid>/status). A reading is kept for a few seconds, so the several
 * lookups of one scan measure a process once; reset() drops the kept readings.
 */
public class MemoryStatsProvider {

    private static final long KEEP_MS = 10 * 1000L;

    private static MemoryStatsProvider instance;

    private final Context appContext;
    private final ActivityManager activityManager;
    private final SparseArray<long[]> readings = new SparseArray<long[]>();

    private MemoryStatsProvider(Context context) {
        appContext = context;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static synchronized MemoryStatsProvider getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        // one per application context (the process has one; each test host run its own)
        if (instance == null || instance.appContext != appContext) {
            instance = new MemoryStatsProvider(appContext);
        }
        return instance;
    }

    public synchronized void reset() {
        readings.clear();
    }

    /**
     * The memory of the process in KB, or -1 when it can't be measured (e.g. the process ended).
     * pkg names the package the process belongs to; the reading is by pid.
     */
    public synchronized int getProcessMemory(int pid, String pkg) {
        long now = SystemClock.elapsedRealtime();
        long[] kept = readings.get(pid);
        if (kept != null && now - kept[1] < KEEP_MS) {
            return (int) kept[0];
        }
        int kb = readPss(pid);
        if (kb <= 0) {
            kb = readRss(pid);
        }
        if (kb > 0) {
            readings.put(pid, new long[] { kb, now });
        } else {
            readings.remove(pid);
        }
        return kb > 0 ? kb : -1;
    }

    private int readPss(int pid) {
        try {
            if (activityManager != null) {
                Debug.MemoryInfo[] infos = activityManager.getProcessMemoryInfo(new int[] { pid });
                if (infos != null && infos.length > 0 && infos[0] != null) {
                    return infos[0].getTotalPss();
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    private int readRss(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/status"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("VmRSS:")) {
                    String[] parts = line.substring(6).trim().split("\\s+");
                    return Integer.parseInt(parts[0]);
                }
            }
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return 0;
    }
}
