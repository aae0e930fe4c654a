/*
 * Loads the native library through TrashCacheDatabase on construction and forwards listing and
 * counting to TrashDataReader.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;

import java.util.List;

public class TrashClearManager {

    private static final String TAG = TrashClearManager.class.getSimpleName();

    private Context context = null;

    public TrashClearManager(Context context) {
        this.context = context;
        TrashCacheDatabase.loadLibrary(context);
    }

    /**
     * Lists up to 10000 entries, against FolderScanner's 2000; returns null when the library is
     * not loaded or the native call returns nothing.
     */
    public List<ScanResultItem> queryItems(String targetPath) {
        return TrashDataReader.queryItems(targetPath, 10000);
    }

    /**
     * Returns 0 when the library is not loaded or the native call throws.
     */
    public int countItems(String deletePath, String weakPath) {
        return TrashDataReader.queryCount(deletePath, weakPath);
    }

}
