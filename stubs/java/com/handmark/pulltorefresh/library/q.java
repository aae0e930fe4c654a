/*
 * Stands in for a class of the pull-to-refresh library (com.handmark.pulltorefresh.library), which no
 * package registry serves: a replacement written from its callers in this project.
 */
package com.handmark.pulltorefresh.library;

import com.qihoo.explorer.R;

/**
 * Ids in the header layout (r.a): e the image, f the subtitle, g the title.
 */
public final class q {
	public static final int e = R.id.ptr_header_image;
	public static final int f = R.id.ptr_header_sub_text;
	public static final int g = R.id.ptr_header_text;
}
