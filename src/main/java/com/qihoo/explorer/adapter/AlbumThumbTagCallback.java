/*
 * Delivers a loaded thumbnail to the category list view by looking up the ImageView tagged with
 * the path alone, with no position added. The drawable is set only when the view is found and
 * non-null, and the result is dropped if the activity, fragment or list view is null.
 */
package com.qihoo.explorer.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.thumbnail.ThumbnailCallback;

final class AlbumThumbTagCallback implements ThumbnailCallback {
	final CategoryAdapter adapter;

	AlbumThumbTagCallback(CategoryAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onThumbnailLoaded(Drawable drawable, String s) {
		if ((adapter.mainActivity == null || adapter.mainActivity.categoryFragment == null)
				|| (adapter.mainActivity.categoryFragment.listView == null))
			return;
		// With the path alone as the tag, this finds the ImageView tagged with exactly that path
		// string.
		ImageView imageview = (ImageView) adapter.mainActivity.categoryFragment.listView.findViewWithTag(s);
		if (imageview != null && drawable != null)
			imageview.setImageDrawable(drawable);
	}
}
