/*
 * Stands in for a class of the pull-to-refresh library (com.handmark.pulltorefresh.library), which no
 * package registry serves: a replacement written from its callers in this project.
 */
package com.handmark.pulltorefresh.library;

import com.qihoo.explorer.R;

/**
 * Animations of the indicator (a/b): a, b show it for pull-up and pull-down, c, d hide it again.
 */
public final class m {
	public static final int a = R.anim.slide_in_from_bottom;
	public static final int b = R.anim.slide_in_from_top;
	public static final int c = R.anim.slide_out_to_bottom;
	public static final int d = R.anim.slide_out_to_top;
}
