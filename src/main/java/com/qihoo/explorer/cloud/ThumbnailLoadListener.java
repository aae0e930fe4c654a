/*
 * Puts a loaded thumbnail on the list row whose icon tag equals imageUrl; TaskListAdapter passes
 * it to thumbnailLoader for image files.
 */
package com.qihoo.explorer.cloud;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.imageloader.LoadCallback;

final class ThumbnailLoadListener implements LoadCallback {
	final TaskListAdapter adapter;

	ThumbnailLoadListener(TaskListAdapter adapter) {
		this.adapter = adapter;
	}

    @Override
	public void onLoaded(Drawable drawable, String imageUrl) {
		// A row that was scrolled away or reused for another path no longer has this tag, so the
		// drawable is dropped.
		ImageView iconView = (ImageView) this.adapter.activity.expandList
				.findViewWithTag(imageUrl);
		if ((iconView != null) && (drawable != null)) {
			iconView.setImageDrawable(drawable);
		}
	}
}
