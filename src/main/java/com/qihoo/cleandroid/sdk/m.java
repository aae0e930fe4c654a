package com.qihoo.cleandroid.sdk;

/**
 * Sizes of the trash found: a the total, c the selected part.
 */
public final class m {

	public long a;
	public long c;
}
