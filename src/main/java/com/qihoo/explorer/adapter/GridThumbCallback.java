/*
 * Receives a loaded cloud thumbnail for a grid row and sets it on the view in gridView2 that
 * carries thumbKey as its tag.
 */
package com.qihoo.explorer.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.imageloader.DrawableCallback2;

final class GridThumbCallback implements DrawableCallback2 {
    private final String thumbKey;
    private final int position;
    final CloudFileAdapter adapter;

    GridThumbCallback(CloudFileAdapter adapter, String thumbKey, int position) {
        this.adapter = adapter;
        this.thumbKey = thumbKey;
        this.position = position;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        ImageView imageView = (ImageView) adapter.fragment.gridView2.findViewWithTag(thumbKey);
        // Only a successful placement clears the gridThumbTasks entry. If the row has scrolled
        // away or been rebound, the entry stays for flushPendingThumbs.
        if (imageView != null && drawable != null) {
            adapter.gridThumbTasks.remove(position);

            imageView.setImageDrawable(drawable);
        }
    }
}
