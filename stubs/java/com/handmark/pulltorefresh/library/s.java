/*
 * Stands in for a class of the pull-to-refresh library (com.handmark.pulltorefresh.library), which no
 * package registry serves: a replacement written from its callers in this project.
 */
package com.handmark.pulltorefresh.library;

import com.qihoo.explorer.R;

/**
 * Header labels: a, b, c for pull-up (pull, refreshing, release), d, e, f the same for pull-down.
 */
public final class s {
	public static final int a = R.string.ptr_pull_up_label;
	public static final int b = R.string.ptr_pull_up_refreshing_label;
	public static final int c = R.string.ptr_pull_up_release_label;
	public static final int d = R.string.ptr_pull_down_label;
	public static final int e = R.string.ptr_pull_down_refreshing_label;
	public static final int f = R.string.ptr_pull_down_release_label;
}
