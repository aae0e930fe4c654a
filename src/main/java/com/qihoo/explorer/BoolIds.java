/*
 * Integer IDs for 24 boolean resources. Each BOOL_n equals the base 0x7f060000 plus n, so the
 * name's number is the value's low bits in decimal.
 */
package com.qihoo.explorer;

public final class BoolIds {
    public static final int BOOL_0 = 0x7f060000;
    public static final int BOOL_1 = 0x7f060001;
    public static final int BOOL_2 = 0x7f060002;
    public static final int BOOL_3 = 0x7f060003;
    public static final int BOOL_4 = 0x7f060004;
    public static final int BOOL_5 = 0x7f060005;
    public static final int BOOL_6 = 0x7f060006;
    public static final int BOOL_7 = 0x7f060007;
    public static final int BOOL_8 = 0x7f060008;
    public static final int BOOL_9 = 0x7f060009;
    /**
     * From here the low digits are hex: BOOL_10 is 0x0a.
     */
    public static final int BOOL_10 = 0x7f06000a;
    public static final int BOOL_11 = 0x7f06000b;
    public static final int BOOL_12 = 0x7f06000c;
    public static final int BOOL_13 = 0x7f06000d;
    public static final int BOOL_14 = 0x7f06000e;
    public static final int BOOL_15 = 0x7f06000f;
    /**
     * BOOL_16 rolls over to 0x10, which is still the base plus 16.
     */
    public static final int BOOL_16 = 0x7f060010;
    public static final int BOOL_17 = 0x7f060011;
    public static final int BOOL_18 = 0x7f060012;
    public static final int BOOL_19 = 0x7f060013;
    public static final int BOOL_20 = 0x7f060014;
    public static final int BOOL_21 = 0x7f060015;
    public static final int BOOL_22 = 0x7f060016;
    public static final int BOOL_23 = 0x7f060017;
}
