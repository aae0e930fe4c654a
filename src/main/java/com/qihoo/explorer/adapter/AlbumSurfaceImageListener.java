/*
 * Puts a loaded cover image on the grid cell for one position, finding the cell by a tag made of
 * image path followed by position; a null image shows the error placeholder instead.
 */
package com.qihoo.explorer.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.image.ImageLoadListener;

final class AlbumSurfaceImageListener implements ImageLoadListener {
    final AlbumSurfaceAdapter adapter;
    private final int position;

    AlbumSurfaceImageListener(AlbumSurfaceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onImageLoaded(Drawable imageDrawable, String path) {
        // Nothing is drawn while the content layout is GONE (8), and if no view carries the tag,
        // for example after recycling, the result is dropped.
        if (this.adapter.activity.contentLayout.getVisibility() != 8) {
            ImageView imageView = (ImageView) this.adapter.activity.gridView.findViewWithTag(path + this.position);
            if (imageView != null) {
                if (imageDrawable != null) {
                    imageView.setImageDrawable(imageDrawable);
                } else {
                    imageView.setImageResource(R.drawable.gallery_load_error);
                }
            }
        }
    }
}
