/*
 * Direction used by OrderedStringComparator and passed through NameInfoComparator to
 * FileInfoComparatorBase.
 */
package com.qihoo.explorer.util;

public enum SortOrder {
    ASCENDING,
    DESCENDING
}
