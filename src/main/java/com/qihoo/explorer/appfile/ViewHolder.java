/*
 * Caches a row's child views so AppListAdapter skips repeated findViewById lookups on recycled
 * rows.
 */
package com.qihoo.explorer.appfile;

import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {
	public ImageView icon;
	public TextView name;
	public TextView desc;
	public TextView size;
	public TextView version;
}
