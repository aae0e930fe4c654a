/*
 * Resolves and caches the absolute path of "oclt.jar" in the app's private files directory. If the
 * file is missing or is not a regular file, ResourceFiles installs it first. The path is stored
 * after the install call and is then returned for the rest of the process.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;

import java.io.File;

public class OcltJarPath {
    private static String path = null;

    public static String getJarPath(Context context) {
        if (path == null) {
            File jarFile = context.getFileStreamPath("oclt.jar");
            if (jarFile != null) {
                if (!jarFile.exists() || !jarFile.isFile()) {
                    ResourceFiles.install(context, "oclt.jar", false);
                }
                path = jarFile.getAbsolutePath();
            }
        }
        return path;
    }
}
