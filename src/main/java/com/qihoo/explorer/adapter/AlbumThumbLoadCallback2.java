/*
 * Delivers a loaded thumbnail to the category grid view. It finds the ImageView tagged with the
 * path followed by the position stored at construction and sets the drawable only if that view
 * still exists and a drawable arrived. If the activity, fragment or grid view is null, the result
 * is dropped.
 */
package com.qihoo.explorer.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.thumbnail.ThumbnailCallback;

final class AlbumThumbLoadCallback2 implements ThumbnailCallback {
	final CategoryAdapter adapter;

	private final int position;

	AlbumThumbLoadCallback2(CategoryAdapter adapter, int i) {
		this.adapter = adapter;
		position = i;
	}

	@Override
	public final void onThumbnailLoaded(Drawable drawable, String s) {
		if ((adapter.mainActivity == null || adapter.mainActivity.categoryFragment == null)
				|| (adapter.mainActivity.categoryFragment.gridView == null))
			return;
		// A recycled cell carries a new tag, so a late result for an old position finds no view
		// and is ignored.
		ImageView imageview = (ImageView) adapter.mainActivity.categoryFragment.gridView.findViewWithTag((new StringBuilder(
				String.valueOf(s))).append(position).toString());
		if (imageview != null && drawable != null)
			imageview.setImageDrawable(drawable);
	}
}
