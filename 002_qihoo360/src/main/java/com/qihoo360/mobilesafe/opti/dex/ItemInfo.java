package com.qihoo360.mobilesafe.opti.dex;

/**
 * Plain holder pairing a name with a count. Neither field is validated.
 */
class ItemInfo {
	public int count;
	public String name;
}
