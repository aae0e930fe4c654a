package com.qihoo.explorer.util;

import android.util.Log;

import com.qihoo.explorer.model.YunFileItem;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 排序
 */
public final class FileSorter2 {

    public static void sort(final List<YunFileItem> files, final SortKey sortKey,
            final SortOrder2 sortOrder) {
        // Sorts in place by copying to an array, sorting, and refilling the list. Any exception is
        // logged, and an exception from clear or add can leave the list partly refilled.
        try {
            // 转为数组
            final YunFileItem[] items = files.toArray(new YunFileItem[files.size()]);
            // 排序
            switch (sortKey) {
                case NAME:
                    Arrays.sort(items, new NameComparator2(sortOrder));
                    break;
                case SIZE:
                    Arrays.sort(items, new SizeComparator2(sortOrder));
                    break;
                case DATE:
                    Arrays.sort(items, new DateComparator2(sortOrder));
                    break;
                // Any unrecognized key falls back to name order.
                default:
                    Arrays.sort(items, new NameComparator2(sortOrder));
                    break;
                }

            // 替换顺序
            files.clear();
            for (final YunFileItem item : items) {
                files.add(item);
            }
        } catch (Exception e) {
            Log.e("FileSorter2", "sort failed", e);
        }
    }

    private static boolean isDirectoryName(final String name) {
        return name.endsWith(File.separator);
    }

    private static boolean isFolderName(final String name) {
        return name.endsWith(File.separator);
    }
}
