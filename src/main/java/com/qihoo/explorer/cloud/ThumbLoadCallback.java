/*
 * Sets a file thumbnail loaded by ThumbnailLoader onto the list row whose icon is still tagged
 * with that local path. Null drawables and recycled rows are ignored.
 */
package com.qihoo.explorer.cloud;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.imageloader.DrawableCallback;

final class ThumbLoadCallback implements DrawableCallback {
	
	final UploadListAdapter adapter;

	ThumbLoadCallback(final UploadListAdapter adapter) {
		this.adapter = adapter;
	}
							
	@Override
	public final void onImageLoaded(final Drawable drawable, final String path) {
		final ImageView imageView = (ImageView) adapter.activity.listView.findViewWithTag(path);
		if (null != imageView && null != drawable) {
			imageView.setImageDrawable(drawable);
		}
	}
}
