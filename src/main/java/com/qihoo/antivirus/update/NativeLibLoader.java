/*
 * Loads a native library, first looking for a copy in the lib folder beside the app's files
 * directory and otherwise asking the system loader. loadLibrary calls findLibraryPath, then loads
 * either the found absolute path or the plain library name. Any Error thrown while loading is
 * turned into a false result instead of escaping.
 */
package com.qihoo.antivirus.update;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public final class NativeLibLoader {

    private static final String LIB_SUFFIX = ".so";

    private static final String LOG_TAG = "NativeLoader";

    /**
     * When a file is found but fails to load, no fallback to System.loadLibrary is tried; the
     * result is simply false.
     */
    public static boolean loadLibrary(Context ctx, String libName)
    {

        // First, look for lib<libName>.so in the lib folder of the app's data directory
        String libPath = findLibraryPath(ctx, libName);

        boolean ok = false;
        if (TextUtils.isEmpty(libPath)) {
            try {
                System.loadLibrary(libName);
                ok = true;
            }catch (Error e) {
                // not loadable from the default library path
            }
        }else {
            try {
                Runtime.getRuntime().load(libPath);
                ok = true;
            }catch (Error e) {
                // not loadable from the found path
            }
        }

        return ok;
    }



    /**
     * Builds the path from the parent of the files directory: with files dir /data/data/app/files
     * and name foo it checks /data/data/app/lib/libfoo.so. It returns null when any step is
     * missing.
     */
    private static String findLibraryPath(Context ctx, String libName)
    {

        File filedir = ctx.getFilesDir();
        if (filedir != null) {
            File datadir = filedir.getParentFile();
            if (datadir != null) {
                File file = new File(datadir.getAbsolutePath()+"/lib/lib"+libName+LIB_SUFFIX);
                if (file.exists())
                    return file.getAbsolutePath();
            }
        }

        return null;
    }


}
