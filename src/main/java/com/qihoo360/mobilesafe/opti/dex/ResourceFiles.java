package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;

import java.io.File;

/**
 * Files the engine ships as assets and runs from the files directory (e.g. oclt.jar).
 */
public class ResourceFiles {

    /**
     * Copies the asset to the file of the same name in the files directory, world-readable when
     * asked (so a process of another user, e.g. the root shell, can load it).
     *
     * @return false when the asset is missing or cannot be written; no file is left then
     */
    public static boolean install(Context context, String name, boolean readable) {
        File dest = context.getFileStreamPath(name);
        if (!FileUtils.extractFile(context, name, dest)) {
            return false;
        }
        if (readable) {
            FileUtils.makeReadable(dest.getAbsolutePath());
        }
        return true;
    }

    /**
     * Joins a directory (with or without a trailing separator) and a name. A null directory gives
     * the name.
     */
    public static String joinPath(String dir, String name) {
        return new File(dir, name).getPath();
    }
}
