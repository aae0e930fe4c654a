/*
 * Delivers a loaded thumbnail to the big-file row that was bound for it, finding the image view by
 * the path-plus-position tag the adapter set.
 */
package com.qihoo.explorer.clean;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.imageloader.LoadCallback;

final class ThumbnailLoadListener implements LoadCallback {

    private final int position;
    final BigFileAdapter adapter;
    
    ThumbnailLoadListener(BigFileAdapter adapter, int pos) {
        this.adapter = adapter;
        position = pos;
    }
    
    @Override
    public final void onLoaded(Drawable drawable, String path) {
        ImageView imageView = (ImageView) adapter.fragment.listView.findViewWithTag(path + position);
        // Nothing happens when the row was rebound to another tag or loading produced no drawable.
        if (imageView != null && drawable != null) {
            imageView.setImageDrawable(drawable);
        }
    }
    
}
