package com.qihoo.explorer.util;

import com.qihoo.explorer.model.FileInfo;

/**
 * The difference is cast to int, which can overflow and flip the sign for differences beyond 2 GB.
 */
final class SizeComparator3 extends BaseFileComparator {

    public SizeComparator3(SortOrder3 order) {
        super(order);
    }

    @Override
    protected int compareFiles(FileInfo o1, FileInfo o2) {
        long longResult = o1.length() - o2.length();
        return (int) longResult;
    }

}
