/*
 * Orders FileInfo entries by their lastModified value through Date.compareTo, once the base class
 * has put directories first; equal times compare as 0.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.model.FileInfo;

import java.util.Date;

final class ModifyTimeComparator extends BaseFileComparator {

    public ModifyTimeComparator(SortOrder3 order) {
        super(order);
    }

    @Override
    protected int compareFiles(FileInfo o1, FileInfo o2) {
        int result = 0;
        Date date1 = new Date(o1.lastModified());
        Date date2 = new Date(o2.lastModified());
        result = date1.compareTo(date2);
        return result;
    }

}
