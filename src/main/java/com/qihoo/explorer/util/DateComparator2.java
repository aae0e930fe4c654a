/*
 * Orders cloud file items by modification time, which is multiplied by 1000 in long arithmetic to
 * get the milliseconds Date expects before comparing.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.model.YunFileItem;

import java.util.Date;

final class DateComparator2 extends YunFileComparator {

    public DateComparator2(final SortOrder2 order) {
        super(order);
    }

    @Override
    protected final int compareContent(final YunFileItem file1, final YunFileItem file2) {
        final Date date1 = new Date(file1.getYunFile().modify_time * 1000L);
        final Date date2 = new Date(file2.getYunFile().modify_time * 1000L);
        return date1.compareTo(date2);
    }

}
