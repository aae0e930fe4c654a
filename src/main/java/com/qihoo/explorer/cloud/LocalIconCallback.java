/*
 * Sets an image icon loaded by the adapter's AsyncImageLoader onto the list row whose icon is
 * still tagged with the same local path.
 */
package com.qihoo.explorer.cloud;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.imageloader.LoadCallback;

final class LocalIconCallback implements LoadCallback {
	
	final UploadListAdapter adapter;

	LocalIconCallback(final UploadListAdapter adapter) {
		this.adapter = adapter;
	}
							
	@Override
	public final void onLoaded(final Drawable d, final String path) {
		// Rows are recycled, so the search by tag only finds the icon if it still shows this path.
		// Otherwise the image is dropped.
		final ImageView imageView = (ImageView) adapter.activity.listView.findViewWithTag(path);
		if (null != imageView && null != d) {
			imageView.setImageDrawable(d);
		}
	}
}
