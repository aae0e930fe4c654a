/*
 * Integer IDs for nine array resources, ARRAY_n being 0x7f040000 plus n.
 */
package com.qihoo.explorer;

public final class ArrayIds {
    public static final int ARRAY_0 = 0x7f040000;
    public static final int ARRAY_1 = 0x7f040001;
    public static final int ARRAY_2 = 0x7f040002;
    public static final int ARRAY_3 = 0x7f040003;
    public static final int ARRAY_4 = 0x7f040004;
    public static final int ARRAY_5 = 0x7f040005;
    public static final int ARRAY_6 = 0x7f040006;
    public static final int ARRAY_7 = 0x7f040007;
    public static final int ARRAY_8 = 0x7f040008;
}
