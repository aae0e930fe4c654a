/*
 * Lists the browse modes Dir, Category and Cloud, in that ordinal order.
 */
package com.qihoo.explorer;

public enum BrowseMode {
    Dir,
    Category,
    Cloud
}
