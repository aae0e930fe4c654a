/*
 * Base comparator for cloud file items: an item whose name ends with the file separator counts as
 * a folder and sorts before a non-folder, while two folders or two non-folders are ranked by the
 * subclass's compareContent. DESCENDING then negates the result, the folder rule included, so
 * descending order lists folders last.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.model.YunFileItem;

import java.io.File;
import java.util.Comparator;

/**
 * 排序
 */
public abstract class YunFileComparator implements Comparator {

    /**
     * Must not be null, since compare switches on it.
     */
    protected SortOrder2 order;

    public YunFileComparator(final SortOrder2 order) {
        this.order = order;
    }

    private int compareItems(final YunFileItem file1, final YunFileItem file2) {
        int result;
        if ((file1.getYunFile().name.endsWith(File.separator))
                && (!file2.getYunFile().name.endsWith(File.separator))) {
            result = -1;
        } else if ((file2.getYunFile().name.endsWith(File.separator))
                && (!file1.getYunFile().name.endsWith(File.separator))) {
            result = 1;
        } else {
            result = compareContent(file1, file2);
        }

        switch (order) {
            case DESCENDING:
                result = -result;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Called only for two folders or two non-folders; return a negative, zero or positive value
     * for ascending order.
     */
    protected abstract int compareContent(YunFileItem file1, YunFileItem file2);

    @Override
    public int compare(final Object o1, final Object o2) {
        // Arguments that are not YunFileItem throw ClassCastException here.
        final YunFileItem file1 = (YunFileItem)o1;
        final YunFileItem file2 = (YunFileItem)o2;

        int result;
        if ((file1.getYunFile().name.endsWith(File.separator))
                && (!file2.getYunFile().name.endsWith(File.separator))) {
            result = -1;
        } else if ((file2.getYunFile().name.endsWith(File.separator))
                && (!file1.getYunFile().name.endsWith(File.separator))) {
            result = 1;
        } else {
            result = compareContent(file1, file2);
        }

        switch (order) {
            case DESCENDING:
                result = -result;
                break;
            default:
                break;
        }
        return result;
    }

}
