/*
 * Callback for asynchronously loaded file icons: it finds the list row's icon view by using the
 * image URL as its tag and sets the drawable, skipping when no view carries that tag any more or
 * the icon is null.
 */
package com.qihoo.explorer.cloud;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.imageloader.DrawableCallback;

final class IconLoadListener implements DrawableCallback {
	final TaskListAdapter adapter;

	IconLoadListener(TaskListAdapter adapter) {
		this.adapter = adapter;
	}

    @Override
	public void onImageLoaded(Drawable icon, String imageUrl) {
		ImageView iconView = (ImageView) this.adapter.activity.expandList
				.findViewWithTag(imageUrl);
		if ((iconView != null) && (icon != null))
			iconView.setImageDrawable(icon);
	}
}
