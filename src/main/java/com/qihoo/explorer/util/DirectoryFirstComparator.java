package com.qihoo.explorer.util;

import com.qihoo.explorer.model.FileInfo;

import java.text.Collator;
import java.util.Locale;

/**
 * The base class has already separated directories from files. Two directories compare by name,
 * anything else by the sign of the size difference.
 */
final class DirectoryFirstComparator extends BaseFileComparator {

    public DirectoryFirstComparator(SortOrder3 order) {
        super(order);
    }

    @Override
    protected int compareFiles(FileInfo o1, FileInfo o2) {
        int result = 0;

        if (o1.isDirectory() && o2.isDirectory()) {
            try {
                result = Collator.getInstance(Locale.CHINA).compare(o1.getName(), o2.getName());
            } catch (Exception e) {
            }
        } else {
            long longResult = o1.length() - o2.length();
            result = Long.signum(longResult);
        }

        return result;
    }

}
