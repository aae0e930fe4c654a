/*
 * Holds public string constants used as codes: single letters A through O, numeric strings from
 * "1" up to "83", and one int, CODE_30_INT, that mirrors CODE_30. Many names share a value; for
 * example CODE_1_1 through CODE_1_12 all equal "1". The suffix after the number only keeps the
 * Java field names apart. A received string therefore identifies a value, not one particular
 * constant.
 */
package com.qihoo.explorer.constants;

public final class ResponseCodes {
	
	/**
	 * Each letter constant is followed by a run of numeric-string constants, but nothing in the
	 * class ties a letter to its run; the grouping comes from position in the source alone.
	 */
	public static final String CODE_LETTER_A = "A";
	public static final String CODE_1_1 = "1";
	public static final String CODE_2_1 = "2";
	public static final String CODE_3_1 = "3";
	public static final String CODE_4_1 = "4";

	public static final String CODE_LETTER_B = "B";

	public static final String CODE_LETTER_C = "C";
	/**
	 * CODE_1_2 and CODE_1_3 hold the same value "1", so a caller comparing a received string with
	 * equals cannot tell which of the two was meant.
	 */
	public static final String CODE_1_2 = "1";
	public static final String CODE_1_3 = "1";
	public static final String CODE_2_2 = "2";
	public static final String CODE_3_2 = "3";
	public static final String CODE_4_2 = "4";
	public static final String CODE_5_1 = "5";
	public static final String CODE_6_1 = "6";

	public static final String CODE_LETTER_D = "D";
	public static final String CODE_1_4 = "1";
	public static final String CODE_2_3 = "2";
	public static final String CODE_3_3 = "3";
	public static final String CODE_4_3 = "4";
	public static final String CODE_5_2 = "5";
	public static final String CODE_6_2 = "6";
	public static final String CODE_7_1 = "7";

	public static final String CODE_LETTER_E = "E";
	public static final String CODE_1_5 = "1";
	public static final String CODE_2_4 = "2";
	public static final String CODE_3_4 = "3";
	
	public static final String CODE_LETTER_F = "F";
	public static final String CODE_1_6 = "1";
	public static final String CODE_3_5 = "3";
	public static final String CODE_4_4 = "4";

	public static final String CODE_LETTER_G = "G";
	public static final String CODE_1_7 = "1";
	public static final String CODE_3_6 = "3";
	
	/**
	 * Codes 62 to 65 stand apart from the letter groups, and none of their values is repeated
	 * anywhere else in the class.
	 */
	public static final String CODE_62 = "62";
	public static final String CODE_63 = "63";
	public static final String CODE_64 = "64";
	public static final String CODE_65 = "65";

	public static final String CODE_LETTER_H = "H";
	public static final String CODE_1_8 = "1";
	public static final String CODE_2_5 = "2";
	
	public static final String CODE_LETTER_I = "I";
	public static final String CODE_1_9 = "1";
	public static final String CODE_2_6 = "2";
	public static final String CODE_3_8 = "3";
	public static final String CODE_4_5 = "4";
	
	public static final String CODE_LETTER_J = "J";
	public static final String CODE_1_10 = "1";
	public static final String CODE_2_7 = "2";
	
	/**
	 * K has the longest run, "1" through "14"; its values "10" to "14" appear again as CODE_10_2
	 * to CODE_14_2 near the end of the class.
	 */
	public static final String CODE_LETTER_K = "K";
	public static final String CODE_1_11 = "1";
	public static final String CODE_2_8 = "2";
	public static final String CODE_3_7 = "3";
	public static final String CODE_4_6 = "4";
	public static final String CODE_5_3 = "5";
	public static final String CODE_6_3 = "6";
	public static final String CODE_7_2 = "7";
	public static final String CODE_8_1 = "8";
	public static final String CODE_9_1 = "9";
	public static final String CODE_10_1 = "10";
	public static final String CODE_11_1 = "11";
	public static final String CODE_12_1 = "12";
	public static final String CODE_13_1 = "13";
	public static final String CODE_14_1 = "14";
	
	public static final String CODE_LETTER_L = "L";
	public static final String CODE_4_7 = "4";
	
	public static final String CODE_LETTER_M = "M";
	public static final String CODE_5_4 = "5";


	/**
	 * N and O are not followed by any numeric constants of their own.
	 */
	public static final String CODE_LETTER_N = "N";
	public static final String CODE_LETTER_O = "O";
	
	public static final String CODE_30 = "30";
	
	/**
	 * Integer twin of CODE_30 for callers that need a number; nothing derives one from the other,
	 * so the two must be changed together.
	 */
	public static final int CODE_30_INT = 30;
	
	public static final String CODE_1_12 = "1";
	
	public static final String CODE_31 = "31";
	
	public static final String CODE_32 = "32";
	
	public static final String CODE_33 = "33";
	
	public static final String CODE_34 = "34";
	
	public static final String CODE_35 = "35";
	public static final String CODE_36 = "36";
	
	public static final String CODE_6_4 = "6";
	
	public static final String CODE_81 = "81";
	public static final String CODE_82 = "82";
	public static final String CODE_83 = "83";
	
	public static final String CODE_41 = "41";
	public static final String CODE_42 = "42";
	public static final String CODE_43 = "43";
	
	public static final String CODE_15 = "15";
	public static final String CODE_16 = "16";
	
	public static final String CODE_22 = "22";
	public static final String CODE_23 = "23";
	public static final String CODE_24 = "24";
	public static final String CODE_25 = "25";
	
	
	public static final String CODE_26 = "26";
	
	public static final String CODE_27 = "27";
	public static final String CODE_28 = "28";
	
	public static final String CODE_50 = "50";
	
	public static final String CODE_60 = "60";
	
	public static final String CODE_61 = "61";
	
	/**
	 * CODE_7_3 through CODE_14_2 repeat values already defined in the K group, so a switch over
	 * these strings cannot use both names as case labels without a duplicate-label compile error.
	 */
	public static final String CODE_7_3 = "7";
	
	public static final String CODE_8_2 = "8";
	
	public static final String CODE_9_2 = "9";
	
	public static final String CODE_10_2 = "10";
	
    public static final String CODE_11_2 = "11";
    
    public static final String CODE_12_2 = "12";
    
    public static final String CODE_54 = "54";
    
    public static final String CODE_13_2 = "13";
    
    public static final String CODE_14_2 = "14";
}
