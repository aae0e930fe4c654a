/*
 * Holds a flat set of public string constants of two kinds: top-level codes written as decimal
 * digits or single capital letters, and sub-codes in numbered groups. Nothing here computes or
 * checks anything. Callers compare strings they receive against these values, so there is no
 * shared state and no call order to respect.
 */
package com.qihoo.explorer.config;

/**
 * The class is final, so it cannot be subclassed, but it declares no constructor, so Java still
 * supplies a public one; only the static members carry meaning.
 */
public final class StatusCodes {

    /**
     * A static final String set from a literal is a compile-time constant that javac copies into
     * each calling class, so a changed value reaches callers only after they are recompiled too.
     */
    public static final String CODE_15 = "15";

    public static final String CODE_16 = "16";

    public static final String CODE_22 = "22";

    public static final String CODE_23 = "23";

    public static final String CODE_24 = "24";

    public static final String CODE_25 = "25";

    public static final String CODE_26 = "26";

    public static final String CODE_27 = "27";

    public static final String CODE_28 = "28";

    public static final String CODE_30 = "30";
    /**
     * CODE_30 is the only code with an int twin, and the two must be kept equal by hand because
     * nothing derives one from the other; the int form suits a switch or a comparison against a
     * parsed number.
     */
    public static final int CODE_30_INT = 30;

    public static final String CODE_31 = "31";

    public static final String CODE_32 = "32";

    public static final String CODE_33 = "33";

    public static final String CODE_34 = "34";

    public static final String CODE_35 = "35";

    public static final String CODE_36 = "36";

    /**
     * Declaration order is not numeric (81 to 83 come before 41), and nothing here depends on
     * order, so constants can be added or moved anywhere.
     */
    public static final String CODE_81 = "81";

    public static final String CODE_82 = "82";

    public static final String CODE_83 = "83";

    public static final String CODE_41 = "41";

    public static final String CODE_42 = "42";

    public static final String CODE_43 = "43";

    public static final String CODE_50 = "50";

    public static final String CODE_60 = "60";

    public static final String CODE_61 = "61";

    public static final String CODE_62 = "62";

    public static final String CODE_63 = "63";

    public static final String CODE_64 = "64";

    public static final String CODE_65 = "65";

    /**
     * Letter codes are single uppercase characters; String.equals is case-sensitive, so a
     * lowercase "a" matches none of them.
     */
    public static final String CODE_A = "A";

    public static final String CODE_B = "B";

    public static final String CODE_C = "C";

    public static final String CODE_D = "D";

    public static final String CODE_E = "E";

    public static final String CODE_F = "F";

    public static final String CODE_G = "G";

    public static final String CODE_H = "H";

    public static final String CODE_I = "I";

    public static final String CODE_J = "J";

    public static final String CODE_K = "K";

    public static final String CODE_L = "L";

    public static final String CODE_M = "M";

    public static final String CODE_N = "N";

    public static final String CODE_O = "O";

    public static final String CODE_1 = "1";

    public static final String CODE_6 = "6";

    public static final String CODE_7 = "7";

    public static final String CODE_8 = "8";

    public static final String CODE_9 = "9";

    public static final String CODE_10 = "10";

    public static final String CODE_11 = "11";

    public static final String CODE_12 = "12";

    /**
     * CODE_54 holds "54" even though it sits between the 12 and 13 entries; the name, not the
     * position, gives the value.
     */
    public static final String CODE_54 = "54";

    public static final String CODE_13 = "13";

    public static final String CODE_14 = "14";

    // Sub-codes; each group restarts its numbering at 1
    public static final String SUB_CODE_1_1 = "1";
    public static final String SUB_CODE_1_2 = "2";

    /**
     * Values repeat across groups, so SUB_CODE_2_1, SUB_CODE_3_1 and CODE_1 are all "1"; a
     * received "1" alone cannot tell them apart, and equals() matches every one.
     */
    public static final String SUB_CODE_2_1 = "1";
    public static final String SUB_CODE_2_2 = "2";
    public static final String SUB_CODE_2_3 = "3";
    public static final String SUB_CODE_2_4 = "4";

    public static final String SUB_CODE_3_1 = "1";
    public static final String SUB_CODE_3_2 = "2";

    public static final String SUB_CODE_4_1 = "1";
    public static final String SUB_CODE_4_2 = "2";
    public static final String SUB_CODE_4_3 = "3";
    public static final String SUB_CODE_4_4 = "4";
    public static final String SUB_CODE_4_5 = "5";
    public static final String SUB_CODE_4_6 = "6";
    public static final String SUB_CODE_4_7 = "7";
    public static final String SUB_CODE_4_8 = "8";
    public static final String SUB_CODE_4_9 = "9";
    public static final String SUB_CODE_4_10 = "10";
    public static final String SUB_CODE_4_11 = "11";
    public static final String SUB_CODE_4_12 = "12";
    public static final String SUB_CODE_4_13 = "13";
    public static final String SUB_CODE_4_14 = "14";

    public static final String SUB_CODE_5_1 = "1";
    public static final String SUB_CODE_5_2 = "2";
    public static final String SUB_CODE_5_3 = "3";
    public static final String SUB_CODE_5_4 = "4";

    public static final String SUB_CODE_6_1 = "1";

    public static final String SUB_CODE_7_1 = "1";
    public static final String SUB_CODE_7_2 = "2";
    public static final String SUB_CODE_7_3 = "3";
    public static final String SUB_CODE_7_4 = "4";
    public static final String SUB_CODE_7_5 = "5";
    public static final String SUB_CODE_7_6 = "6";

    public static final String SUB_CODE_8_1 = "1";
    public static final String SUB_CODE_8_2 = "2";
    public static final String SUB_CODE_8_3 = "3";
    public static final String SUB_CODE_8_4 = "4";
    public static final String SUB_CODE_8_5 = "5";
    public static final String SUB_CODE_8_6 = "6";
    public static final String SUB_CODE_8_7 = "7";

    public static final String SUB_CODE_9_1 = "1";
    public static final String SUB_CODE_9_2 = "2";
    public static final String SUB_CODE_9_3 = "3";

    /**
     * In every group the last number in the constant name equals its value, for example
     * SUB_CODE_10_3 is "3" and SUB_CODE_4_14 is "14".
     */
    public static final String SUB_CODE_10_1 = "1";
    public static final String SUB_CODE_10_3 = "3";
    public static final String SUB_CODE_10_4 = "4";

    public static final String SUB_CODE_11_1 = "1";
    public static final String SUB_CODE_11_3 = "3";
    public static final String SUB_CODE_11_4 = "4";
    public static final String SUB_CODE_11_5 = "5";

}
