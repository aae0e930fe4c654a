/*
 * Caches one garbage row's title, tip, icon and selection views, together with the bound path and
 * the owning activity.
 */
package com.qihoo.explorer.clean;

import android.widget.ImageView;
import android.widget.TextView;

public final class GarbageItemHolder {

	TextView titleView, tipView;
	ImageView iconView, selectedView;
	String path;
	final CleanDetailBaseActivity activity;
	
	
	public GarbageItemHolder(CleanDetailBaseActivity layoutclean) {
		activity = layoutclean;
	}
	

}
