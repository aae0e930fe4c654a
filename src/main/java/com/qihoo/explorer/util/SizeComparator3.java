package com.qihoo.explorer.util;

import com.qihoo.explorer.model.FileInfo;

/**
 * The sign of the size difference gives the order.
 */
final class SizeComparator3 extends BaseFileComparator {

    public SizeComparator3(SortOrder3 order) {
        super(order);
    }

    @Override
    protected int compareFiles(FileInfo o1, FileInfo o2) {
        long longResult = o1.length() - o2.length();
        return Long.signum(longResult);
    }

}
