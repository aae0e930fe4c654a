/*
 * Six int constants covering 2131099648 to 2131099653 with no gaps. They are declared out of
 * order, and each name is its value in hex.
 */
package com.qihoo.explorer;

public final class ResourceIdsC {
    public static final int res7f060000 = 2131099648;
    public static final int res7f060002 = 2131099650;
    public static final int res7f060004 = 2131099652;
    public static final int res7f060005 = 2131099653;
    public static final int res7f060003 = 2131099651;
    public static final int res7f060001 = 2131099649;
}
