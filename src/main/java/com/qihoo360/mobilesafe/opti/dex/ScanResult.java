package com.qihoo360.mobilesafe.opti.dex;

/**
 * Plain holder of a matched rule id, the digest index matching starts from (depth), the FileNode
 * it matched at, and two int bounds, start and end.
 */
class ScanResult {
	public int id;
	public int depth;
	public FileNode info;
	public int start;
	public int end;
}
