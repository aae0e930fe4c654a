/*
 * Direction flag that BaseFileComparator keeps or negates results by.
 */
package com.qihoo.explorer.util;

public enum SortOrder3 {
    /** 升序（小->大） */
    ASCENDING,
    /** 降序（大->小） */
    DESCENDING;
}
