/*
 * Plain holder of a name, path, size and count, with no behaviour.
 */
package com.qihoo360.mobilesafe.opti.dex;

public class FileRecord2 {
	public String name;
	public String path;
	public int size;
	public int count;
}
