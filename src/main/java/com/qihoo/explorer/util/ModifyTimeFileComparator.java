package com.qihoo.explorer.util;

import com.qihoo.explorer.model.FileInfo;

import java.io.File;
import java.util.Date;

/**
 * Compares on-disk timestamps of getSurface paths. A missing file sorts first; two missing
 * files compare as equal.
 */
final class ModifyTimeFileComparator extends BaseFileComparator {

    public ModifyTimeFileComparator(SortOrder3 order) {
        super(order);
    }

    @Override
    protected int compareFiles(FileInfo o1, FileInfo o2) {
        File f1 = new File(o1.getSurface());
        File f2 = new File(o2.getSurface());
        if (!f1.exists()) {
            return f2.exists() ? -1 : 0;
        }

        if (!f2.exists()) {
            return 1;
        }

        Date date1 = new Date(f1.lastModified());
        Date date2 = new Date(f2.lastModified());
        return date1.compareTo(date2);
    }

}
