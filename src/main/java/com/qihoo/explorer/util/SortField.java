/*
 * Fields a listing can be sorted by: name, size, date and type.
 */
package com.qihoo.explorer.util;

public enum SortField {
    NAME,
    SIZE,
    DATE,
    TYPE
}
