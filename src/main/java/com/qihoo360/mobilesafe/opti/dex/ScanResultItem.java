/*
 * One entry decoded by TrashDataReader from a native listing; type 1 marks a directory and 0 a
 * file.
 */
package com.qihoo360.mobilesafe.opti.dex;

public class ScanResultItem {

    public String path;
    public int type;
    public long size;
    public long timestamp;

    public boolean isDirectory() {
        return type == 1;
    }

    public boolean isFile() {
        return type == 0;
    }

}
