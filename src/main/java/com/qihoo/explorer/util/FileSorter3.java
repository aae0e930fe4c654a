/*
 * Sorts lists in place by copying each to an array, sorting it with a comparator chosen from the
 * field and order, then clearing and refilling the list. sortFiles and sortFilesAlt differ only in
 * their SIZE and DATE comparators. sortFiles sorts by size through DirectoryFirstComparator and by
 * date through FileInfo.lastModified. sortFilesAlt uses SizeComparator3 and the on-disk time of
 * each getSurface path. The two string helpers wrap CollatorComparator, and sortStrings is fixed
 * to ascending.
 */
package com.qihoo.explorer.util;

import android.util.Log;

import com.qihoo.explorer.model.FileInfo;

import java.util.Arrays;
import java.util.List;

public final class FileSorter3 {

    private static void sortStrings(List<String> strs) {
        SortOrder3 order = SortOrder3.ASCENDING;
        // Any exception is swallowed without a log entry.
        try {
            String[] allFileStrings = strs.toArray(new String[strs.size()]);
            Arrays.sort(allFileStrings, new CollatorComparator(order));
            strs.clear();
            for (String file : allFileStrings) {
                strs.add(file);
            }
        } catch (Exception e) {
        }
    }

    private static void sortStringsBy(List<String> strs, SortOrder3 order) {
        try {
            String[] allFileStrings = strs.toArray(new String[strs.size()]);
            Arrays.sort(allFileStrings, new CollatorComparator(order));
            strs.clear();
            for (String file : allFileStrings) {
                strs.add(file);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The SIZE field uses DirectoryFirstComparator, not a pure size comparator. Exceptions are
     * logged, and the list may be left half-refilled.
     */
    public static void sortFiles(List<FileInfo> files, SortField2 field, SortOrder3 order) {
        try {
            FileInfo[] allFiles = files.toArray(new FileInfo[files.size()]);
            // A null field throws here, before the list is cleared, so the list stays as it was
            // and the error is only logged.
            switch (field) {
                case NAME:
                    Arrays.sort(allFiles, new CollatorNameComparator(order));
                    break;
                case SIZE:
                    Arrays.sort(allFiles, new DirectoryFirstComparator(order));
                    break;
                case DATE:
                    Arrays.sort(allFiles, new ModifyTimeComparator(order));
                    break;
                default:
                    Arrays.sort(allFiles, new CollatorNameComparator(order));
                    break;
            }
            // Arrays.sort on objects is stable, so entries the comparator calls equal keep their
            // original relative order.
            files.clear();
            for (FileInfo file : allFiles) {
                files.add(file);
            }
        } catch (Exception e) {
            Log.e("FileSorter3", "sortFiles failed", e);
        }
    }

    /**
     * Same copy, sort and refill steps as sortFiles; only the comparator classes differ.
     */
    public static void sortFilesAlt(List<FileInfo> files, SortField2 field, SortOrder3 order) {
        try {
            FileInfo[] allFiles = files.toArray(new FileInfo[files.size()]);
            switch (field) {
                case NAME:
                    Arrays.sort(allFiles, new NameComparator3(order));
                    break;
                case SIZE:
                    Arrays.sort(allFiles, new SizeComparator3(order));
                    break;
                case DATE:
                    Arrays.sort(allFiles, new ModifyTimeFileComparator(order));
                    break;
                default:
                    Arrays.sort(allFiles, new NameComparator3(order));
                    break;
            }
            files.clear();
            for (FileInfo file : allFiles) {
                files.add(file);
            }
        } catch (Exception e) {
            Log.e("FileSorter3", "sortFilesAlt failed", e);
        }
    }
}
