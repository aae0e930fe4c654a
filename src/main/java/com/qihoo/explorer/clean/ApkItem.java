/*
 * Holds one cleanable entry: a display title, a path, the files it covers, a total byte size and a
 * selection flag that starts false.
 */
package com.qihoo.explorer.clean;

import com.qihoo.explorer.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public final class ApkItem {

    public String title;
    public String path;
    public List<String> files;
    public long size;
    public boolean selected;
    
    public ApkItem(String title, String path, long size, String file) {
        this.title = title;
        this.path = path;
        this.size = size;
        this.files = new ArrayList<String>();
        // The single-file form wraps the file in a new list, so files is not shared with the
        // caller.
        this.files.add(file);
        this.selected = false;
    }

    public ApkItem(String title, String path, long size, List<String> files) {
        this.title = title;
        this.path = path;
        this.size = size;
        // Here the caller's list is kept as it is, not copied.
        this.files = files;
        this.selected = false;
    }

    public final String getSizeText() {
        // Formats the byte count through FileUtils with two digits.
        return FileUtils.formatSizeWithDigits(size, 2);
    }

}
