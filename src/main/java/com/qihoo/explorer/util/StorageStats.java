/*
 * Mutable pair of used and total byte counts, as statPath and sumStorage produce.
 */
package com.qihoo.explorer.util;

public final class StorageStats
{
	public long usedBytes;
	public long totalBytes;
    
    public StorageStats(long usedBytes,long totalBytes){
        this.usedBytes = usedBytes;
        this.totalBytes = totalBytes;
    }
}
