package com.qihoo360.mobilesafe.opti.dex;

/**
 * Plain holder pairing a name with a count, and the rule id found for a path. No field is
 * validated.
 */
class ItemInfo {
	public int id;
	public int count;
	public String name;
}
