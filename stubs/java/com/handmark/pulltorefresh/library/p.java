/*
 * Stands in for a class of the pull-to-refresh library (com.handmark.pulltorefresh.library), which no
 * package registry serves: a replacement written from its callers in this project.
 */
package com.handmark.pulltorefresh.library;

import com.qihoo.explorer.R;

/**
 * Drawables: a is the pull-down indicator arrow, b the pull-up one, c the header's spinning image.
 */
public final class p {
	public static final int a = R.drawable.ptr_arrow_down;
	public static final int b = R.drawable.ptr_arrow_up;
	public static final int c = R.drawable.ptr_header_rotate;
}
