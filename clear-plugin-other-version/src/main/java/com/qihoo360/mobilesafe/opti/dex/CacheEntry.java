/*
 * Size totals cached for one directory, persisted by FileInfoCache.
 */
package com.qihoo360.mobilesafe.opti.dex;

public class CacheEntry {
	public String path;
	public long lastModified;
	public long size;
	public long cacheSize;
	public int fileCount;
	public boolean enabled;
}
