/*
 * Delivers a loaded thumbnail to the list row it was requested for.
 */
package com.qihoo.explorer;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.imageloader.LoadCallback;

final class ThumbnailCallback implements LoadCallback {
	private final int position;
	final FileListAdapter adapter;

	ThumbnailCallback(FileListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override public final void onLoaded(Drawable drawable, String key) {
		// Rows are found by a tag of key plus position, e.g. key img and position 3 give img3; if
		// no view carries that tag, or the drawable is null, nothing is set.
		ImageView thumbnail = (ImageView) adapter.listView.findViewWithTag(key + position);
		if (thumbnail != null && drawable != null) {
			thumbnail.setImageDrawable(drawable);
		}
	}
}
