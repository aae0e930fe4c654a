/*
 * Delivers a finished image load to one grid cell, showing the drawable, or an error image when
 * the drawable is null.
 */
package com.qihoo.explorer.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.imageloader.LoadCallback;

final class AlbumSurfaceCallback implements LoadCallback {
    /** internal, for accessing variables */
    final AlbumSurfaceAdapter adapter;
    private final int position;

    AlbumSurfaceCallback(AlbumSurfaceAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onLoaded(Drawable drawable, String imgPath) {
        // Nothing is drawn while the activity's navigation list view is GONE.
        if (adapter.activity.mNavListView.getVisibility() == View.GONE) {
            return;
        }

        // The tag is the path followed by the position, e.g. "/a.jpg" and 3 give "/a.jpg3"; if no
        // cell carries that tag the result is null and the load is skipped.
        ImageView imageView = (ImageView) adapter.activity.mSurfaceGridView.findViewWithTag(imgPath + this.position);
        if (imageView != null) {
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            } else {
                imageView.setImageResource(R.drawable.gallery_load_error);
            }
        }
    }
}
