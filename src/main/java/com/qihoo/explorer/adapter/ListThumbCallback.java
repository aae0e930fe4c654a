/*
 * Receives a loaded cloud thumbnail for a list row and sets it on the view in listView2 whose tag
 * equals thumbKey.
 */
package com.qihoo.explorer.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.imageloader.DrawableCallback2;

final class ListThumbCallback implements DrawableCallback2 {
    private final String thumbKey;
    private final int position;
    final CloudFileAdapter adapter;

   ListThumbCallback(CloudFileAdapter adapter, String thumbKey, int position) {
        this.adapter = adapter;
        this.thumbKey = thumbKey;
        this.position = position;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        // The result is dropped when the fragment or its list view no longer exists.
        if (adapter.fragment == null || adapter.fragment.listView2 == null) {
            return;
        }
        ImageView imageView = (ImageView) adapter.fragment.listView2.findViewWithTag(thumbKey);
        // The pending listThumbTasks entry is removed only when the image is actually placed, so a
        // row that scrolled away can still be filled by flushPendingThumbs.
        if (imageView != null && drawable != null) {
            adapter.listThumbTasks.remove(position);
            imageView.setImageDrawable(drawable);
        }
    }
}
