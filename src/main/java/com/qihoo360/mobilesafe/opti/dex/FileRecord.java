/*
 * Holds a file together with an integer type code; both fields are publicly writable.
 */
package com.qihoo360.mobilesafe.opti.dex;

import java.io.File;

public final class FileRecord {
    public File file;
    public int type;

    FileRecord(File file, int type) {
        this.file = file;
        this.type = type;
    }
}
