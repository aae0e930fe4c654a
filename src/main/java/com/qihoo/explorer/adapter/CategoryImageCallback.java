/*
 * Delivers a finished image load to one cell of the category fragment's audio grid, showing the
 * drawable, or an error image when the drawable is null.
 */
package com.qihoo.explorer.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.imageloader.LoadCallback;

final class CategoryImageCallback implements LoadCallback {
    /** internal, for accessing variables */
    final CategoryGalleryAdapter adapter;
    private final int position;

    CategoryImageCallback(CategoryGalleryAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onLoaded(Drawable drawable, String path) {
        // The update is skipped while that grid is GONE.
        if (adapter.activity.categoryFragment.audioGridView.getVisibility() == View.GONE) {
            return;
        }
        // The cell is found by the path followed by the position, e.g. "x.png" with 5 gives
        // "x.png5"; if no cell matches, nothing is set.
        ImageView imageView = (ImageView) adapter.activity.categoryFragment.audioGridView.findViewWithTag(path + this.position);
        if (imageView != null) {
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            } else {
                imageView.setImageResource(R.drawable.gallery_load_error);
            }
        }
    }
}
