package com.qihoo.appupdate;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders the update apk is downloaded to.
 */
final class StoragePaths {

    /** the update folder on the external storage */
    static final int TYPE_SDCARD = 0;
    /** the update folder in the app's private files, for apps running as the system user */
    static final int TYPE_SYSTEM = 5;

    private StoragePaths() {
    }

    /**
     * Returns the folder path ending with a separator, so a file name can be appended directly.
     * Any type other than TYPE_SYSTEM gives the external-storage folder.
     */
    static String getDirPath(Context context, int type) {
        String root;
        if (type == TYPE_SYSTEM) {
            root = context.getFilesDir().getAbsolutePath();
        } else {
            root = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return root + AppUpdateConfig.CACHE_DIR_PATH + File.separator;
    }
}
