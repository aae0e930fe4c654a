/*
 * Holds the title, size, icon and selection views of one garbage list row, together with its
 * position.
 */
package com.qihoo.explorer.clean;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
	final CleanGarbageFragment fragment;
	TextView titleView;
	TextView sizeView;
	ImageView iconView;
	ImageView selectedView;
	int position;
	ItemViewHolder(CleanGarbageFragment fragment) {
		this.fragment = fragment;
	}
}
