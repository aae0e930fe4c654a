/*
 * One cached record of a scanned directory, as stored by ScanCache.
 */
package com.qihoo360.mobilesafe.opti.dex;

public class CacheEntry {
	
	public String path;
	public long lastModified;
	public long ms;
	public long fileLength;
	public int leafCount;
	public boolean supportFileSize;
}
