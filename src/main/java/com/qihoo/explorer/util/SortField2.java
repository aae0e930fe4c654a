package com.qihoo.explorer.util;

/**
 * Key chosen in FileSorter3's switch.
 */
public enum SortField2 {
    /** 文件名 **/
    NAME,
    /** 文件大小 **/
    SIZE,
    /** 文件修改时间 **/
    DATE;
}
