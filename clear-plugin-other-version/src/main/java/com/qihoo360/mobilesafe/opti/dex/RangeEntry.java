/*
 * Plain holder of a start and end with its PathSpec.
 */
package com.qihoo360.mobilesafe.opti.dex;

class RangeEntry {
	public int start;
	public int end;
	public PathSpec entry;
}
