package com.qihoo360.mobilesafe.opti.dex;

/**
 * Plain holder of a FileNode and two int bounds, start and end.
 */
class ScanResult {
	public FileNode info;
	public int start;
	public int end;
}
