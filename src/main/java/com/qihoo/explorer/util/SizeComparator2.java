/*
 * Orders cloud file items by total size, except that two folders, whose names end with the
 * separator, are ordered by name with the Chinese-locale collator.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.model.YunFileItem;

import java.io.File;
import java.text.Collator;
import java.util.Locale;

final class SizeComparator2 extends YunFileComparator {

    public SizeComparator2(final SortOrder2 order) {
        super(order);
    }

    @Override
    protected final int compareContent(final YunFileItem file1, final YunFileItem file2) {
        int result;
        if (file1.getYunFile().name.endsWith(File.separator)
                && file2.getYunFile().name.endsWith(File.separator)) {
            // 根据首字母排序
            try {
                result = Collator.getInstance(Locale.CHINA).compare(
                        file1.getYunFile().getFname(),
                        file2.getYunFile().getFname());
            } catch (Exception e) {
                result = 0;
            }
        } else {
            final long size1 = file1.getYunFile().count_size;
            final long size2 = file2.getYunFile().count_size;
            // Comparing instead of subtracting avoids narrowing a long difference to int; equal
            // sizes give 0.
            result = size1 < size2 ? -1 : (size1 == size2 ? 0 : 1);
        }

        return result;
    }

}
