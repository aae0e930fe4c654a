/*
 * Stands in for a class of the pull-to-refresh library (com.handmark.pulltorefresh.library), which no
 * package registry serves: a replacement written from its callers in this project.
 */
package com.handmark.pulltorefresh.library;

import com.qihoo.explorer.R;

/**
 * Dimensions: b is the inset around the indicator's arrow.
 */
public final class o {
	public static final int b = R.dimen.ptr_indicator_inset;
}
