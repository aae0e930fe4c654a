package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the storage volumes a scan walks: one MediaVolume (root path and total size) for each
 * storage root that is present.
 */
public class ScanEntryLoader {

    /**
     * An empty list when no storage root is found.
     */
    public static List<MediaVolume> load(Context context) {
        List<MediaVolume> volumes = new ArrayList<MediaVolume>();
        List<String> paths = CryptoIo.getStoragePaths(context);
        if (paths != null) {
            for (String path : paths) {
                if (path != null && new File(path).isDirectory()) {
                    volumes.add(new MediaVolume(path));
                }
            }
        }
        return volumes;
    }
}
