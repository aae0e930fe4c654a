/*
 * Holds one int constant, 2131361792, which is 0x7F0A0000, as its name shows.
 */
package com.qihoo.explorer;

public final class MenuRes {
	public static final int MENU_7F0A0000=2131361792;
}
