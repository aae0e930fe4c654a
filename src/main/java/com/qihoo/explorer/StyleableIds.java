/*
 * Holds attribute-id arrays and index constants into them; each index constant is the position of
 * its named attribute within its named array.
 */
package com.qihoo.explorer;

/**
 * Attribute arrays are named by the low bytes of the first and last
 * attribute id (0x7f0100NN) they hold; an index constant adds the
 * attribute it points at.
 */
public final class StyleableIds {
	/**
	 * Single-element array; its only index is ATTRS_16_ATTR_16 = 0.
	 */
	public static final int[] ATTRS_16 = { 2130771990 };

	/**
	 * Eight consecutive ids, indexed 0 to 7 by ATTRS_00_07_ATTR_00 through ATTR_07.
	 */
	public static final int[] ATTRS_00_07 = { 2130771968, 2130771969, 2130771970,
			2130771971, 2130771972, 2130771973, 2130771974, 2130771975 };

	public static final int ATTRS_16_ATTR_16 = 0;
	public static final int ATTRS_00_07_ATTR_00 = 0;
	public static final int ATTRS_00_07_ATTR_01 = 1;
	public static final int ATTRS_00_07_ATTR_07 = 7;
	public static final int ATTRS_00_07_ATTR_02 = 2;
	public static final int ATTRS_00_07_ATTR_04 = 4;
	public static final int ATTRS_00_07_ATTR_03 = 3;
	public static final int ATTRS_00_07_ATTR_05 = 5;
	public static final int ATTRS_00_07_ATTR_06 = 6;
	public static final int[] ATTRS_08_0A = { 2130771976, 2130771977, 2130771978 };
	/**
	 * Holds the first two ids of ATTRS_08_0A, so indices 0 and 1 name the same attributes in both
	 * arrays.
	 */
	public static final int[] ATTRS_08_09 = { 2130771976, 2130771977 };

	public static final int ATTRS_08_0A_ATTR_08 = 0;
	public static final int ATTRS_08_0A_ATTR_0A = 2;
	public static final int ATTRS_08_0A_ATTR_09 = 1;
	public static final int ATTRS_08_09_ATTR_08 = 0;
	public static final int ATTRS_08_09_ATTR_09 = 1;
	/**
	 * Eleven ids; each index is the low byte minus 0x0B, e.g. ATTR_15 is 0x15 - 0x0B = 10, the
	 * last index, and ATTR_0F is 4.
	 */
	public static final int[] ATTRS_0B_15 = { 2130771979, 2130771980, 2130771981,
			2130771982, 2130771983, 2130771984, 2130771985, 2130771986,
			2130771987, 2130771988, 2130771989 };
	public static final int ATTRS_0B_15_ATTR_15 = 10;
	public static final int ATTRS_0B_15_ATTR_0F = 4;
	public static final int ATTRS_0B_15_ATTR_10 = 5;
	public static final int ATTRS_0B_15_ATTR_11 = 6;

	/**
	 * Indices into ATTRS_17_24, which is declared further down; each is the low byte minus 0x17,
	 * e.g. ATTR_1A = 3 and ATTR_24 = 13.
	 */
	public static final int ATTRS_17_24_ATTR_1A = 3;
	public static final int ATTRS_17_24_ATTR_1C = 5;
	public static final int ATTRS_17_24_ATTR_1B = 4;
	public static final int ATTRS_17_24_ATTR_22 = 11;
	public static final int ATTRS_17_24_ATTR_21 = 10;
	public static final int ATTRS_17_24_ATTR_17 = 0;

	public static final int ATTRS_17_24_ATTR_24 = 13;
	public static final int ATTRS_17_24_ATTR_23 = 12;
	public static final int ATTRS_17_24_ATTR_1F = 8;
	public static final int ATTRS_17_24_ATTR_20 = 9;
	public static final int ATTRS_17_24_ATTR_1D = 6;
	public static final int ATTRS_17_24_ATTR_1E = 7;
	public static final int ATTRS_17_24_ATTR_18 = 1;
	public static final int ATTRS_17_24_ATTR_19 = 2;
	public static final int ATTRS_0B_15_ATTR_0B = 0;
	public static final int ATTRS_0B_15_ATTR_12 = 7;
	public static final int ATTRS_0B_15_ATTR_0C = 1;
	public static final int ATTRS_0B_15_ATTR_13 = 8;
	public static final int ATTRS_0B_15_ATTR_0E = 3;
	public static final int ATTRS_0B_15_ATTR_14 = 9;
	public static final int ATTRS_0B_15_ATTR_0D = 2;
	/**
	 * Fourteen ids, so valid indices run 0 to 13; every ATTRS_17_24_ATTR_ constant above falls in
	 * that range.
	 */
	public static final int[] ATTRS_17_24 = { 2130771991, 2130771992, 2130771993,
			2130771994, 2130771995, 2130771996, 2130771997, 2130771998,
			2130771999, 2130772000, 2130772001, 2130772002, 2130772003,
			2130772004 };
}
