/*
 * Mutable holder for a total size, file count, modification time and validity flag.
 */
package com.qihoo360.mobilesafe.opti.dex;

public class FileStat {
    public long totalSize;
    public int fileCount;
    public long lastModified;
    public boolean valid;
}
