/*
 * Orders cloud file items by name with a collator for the Chinese locale.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.model.YunFileItem;

import java.text.Collator;
import java.util.Locale;

final class NameComparator2 extends YunFileComparator {

    public NameComparator2(final SortOrder2 order) {
        super(order);
    }

    @Override
    protected final int compareContent(final YunFileItem file1, final YunFileItem file2) {
        // 根据首字母排序
        try {
            return Collator.getInstance(Locale.CHINA).compare(
                    file1.getYunFile().getFname(),
                    file2.getYunFile().getFname());
        } catch (Exception e) {
            // Any exception from the collator, such as one from a null name, makes the pair
            // compare as equal instead of failing the sort.
            return 0;
        }
    }

}
