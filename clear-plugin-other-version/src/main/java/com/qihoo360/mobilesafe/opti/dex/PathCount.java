/*
 * Plain holder pairing a name with a count.
 */
package com.qihoo360.mobilesafe.opti.dex;

class PathCount {
	public String name;
	public int count;
}
