package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * What the scanners share about the device: the names of the installed packages. The list is
 * read once and kept in cached; setting cached to null makes the next getPackages() read it again
 * (CleanScanner does so after the package cache scan).
 */
public class ScanEnvironment {

    private static ScanEnvironment instance;

    private Context context;

    /** The installed package names last read, or null when they must be read again. */
    public ArrayList<String> cached;

    private ScanEnvironment() {
    }

    public static synchronized ScanEnvironment getInstance() {
        if (instance == null) {
            instance = new ScanEnvironment();
        }
        return instance;
    }

    public synchronized void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /**
     * The installed package names; an empty list when the package manager can't be asked or
     * init() has not run.
     */
    public synchronized ArrayList<String> getPackages() {
        if (cached == null && context != null) {
            List<String> names = ApkInfoUtils.getPackageNames(context);
            if (names != null) {
                cached = new ArrayList<String>(names);
            }
        }
        return cached != null ? cached : new ArrayList<String>(0);
    }
}
