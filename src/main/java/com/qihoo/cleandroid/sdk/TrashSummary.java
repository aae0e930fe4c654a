package com.qihoo.cleandroid.sdk;

/**
 * Sizes of the trash found: totalSize the total, selectedSize the selected part.
 */
public final class TrashSummary {

	public long totalSize;
	public long selectedSize;
}
