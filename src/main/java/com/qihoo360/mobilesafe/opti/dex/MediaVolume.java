package com.qihoo360.mobilesafe.opti.dex;

import android.os.StatFs;

import java.io.File;

/**
 * A storage volume the scanners walk: its root path and its total size in bytes.
 */
public class MediaVolume {
    public String path;
    /** Total bytes of the volume (StatFs, else File.getTotalSpace); 0 when neither can read it. */
    public long size;

    public MediaVolume(String path) {
        this.path = path;
        try {
            StatFs stat = new StatFs(path);
            this.size = stat.getBlockCountLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            this.size = 0;
        }
        if (this.size <= 0 && path != null) {
            this.size = new File(path).getTotalSpace();
        }
    }
}
