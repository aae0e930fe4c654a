/*
 * Sort direction; DESCENDING makes YunFileComparator negate every comparison result.
 */
package com.qihoo.explorer.util;

/**
 * 顺序
 *
 */
public enum SortOrder2 {
    ASCENDING, DESCENDING
}
