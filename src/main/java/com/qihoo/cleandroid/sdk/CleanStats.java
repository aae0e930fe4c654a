/*
 * Mutable record of cleaning figures; ProcessCleanTask fills the count and memory fields by
 * summing scanned packages, both in total and for selected ones.
 */
package com.qihoo.cleandroid.sdk;

import android.os.Bundle;

public final class CleanStats {

	public long totalMemory;
	public long totalCount;
	public long selectedMemory;
	public long selectedCount;
	public Bundle extras;
	public int resultCode;
	public int flags;
	public long timestamp;
	
	@Override
	public final String toString() {
		return super.toString();
	}
	
}
