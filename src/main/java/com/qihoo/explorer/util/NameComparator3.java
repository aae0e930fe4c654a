/*
 * Orders FileInfo entries by name with a Chinese-locale Collator within the base class's
 * directories-first order; a collator exception makes the pair equal.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.model.FileInfo;

import java.text.Collator;
import java.util.Locale;

final class NameComparator3 extends BaseFileComparator {

    public NameComparator3(SortOrder3 order) {
        super(order);
    }

    @Override
    protected int compareFiles(FileInfo o1, FileInfo o2) {
        try {
            return Collator.getInstance(Locale.CHINA).compare(o1.getName(), o2.getName());
        } catch (Exception e) {
        }

        return 0;
    }

}
