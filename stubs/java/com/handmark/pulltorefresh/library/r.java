/*
 * Stands in for a class of the pull-to-refresh library (com.handmark.pulltorefresh.library), which no
 * package registry serves: a replacement written from its callers in this project.
 */
package com.handmark.pulltorefresh.library;

import com.qihoo.explorer.R;

/**
 * Layouts: a is the header inflated by a/c.
 */
public final class r {
	public static final int a = R.layout.pull_to_refresh_header;
}
