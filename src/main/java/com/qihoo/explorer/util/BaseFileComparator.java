/*
 * Orders FileInfo objects with directories ahead of files, leaving ties between two directories or
 * two files to a subclass's compareFiles. The order field then flips the sign for DESCENDING, so
 * descending also puts directories last.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.model.FileInfo;

import java.util.Comparator;

public abstract class BaseFileComparator implements Comparator {

    protected SortOrder3 order;

    public BaseFileComparator(SortOrder3 order) {
        this.order = order;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        FileInfo f1 = (FileInfo) lhs;
        FileInfo f2 = (FileInfo) rhs;
        int fileCompare = 0;
        if (f1.isDirectory() && !f2.isDirectory()) {
            fileCompare = -1;
        } else if (f2.isDirectory() && !f1.isDirectory()) {
            fileCompare = 1;
        } else {
            fileCompare = compareFiles(f1, f2);
        }

        // A null order throws here.
        switch (order) {
            case ASCENDING:
                break;
            case DESCENDING:
                fileCompare = -fileCompare;
                break;
        }

        return fileCompare;
    }

    protected abstract int compareFiles(FileInfo o1, FileInfo o2);

}
