/*
 * Two count resource IDs; COUNT_0 holds the higher value.
 */
package com.qihoo.explorer;

public final class CountIds {
    public static final int COUNT_0 = 0x7f0b0001;
    public static final int COUNT_1 = 0x7f0b0000;
}
