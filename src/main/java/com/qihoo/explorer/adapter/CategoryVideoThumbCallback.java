/*
 * Places a loaded video thumbnail into the category grid row whose image tag equals path plus
 * position, the tag CategoryVideoAdapter.getView sets.
 */
package com.qihoo.explorer.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.explorer.imageloader.DrawableCallback;

final class CategoryVideoThumbCallback implements DrawableCallback {

    final CategoryVideoAdapter adapter;
    private final int position;

    CategoryVideoThumbCallback(CategoryVideoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onImageLoaded(Drawable drawable, String path) {
        // The result is dropped when the category fragment or its grid is missing or hidden. A row
        // recycled for another item carries a different tag, so the lookup finds nothing and no
        // image is set.
        if (adapter.activity.categoryFragment == null
                || adapter.activity.categoryFragment.categoryGridView == null
                || adapter.activity.categoryFragment.categoryGridView.getVisibility() == View.GONE) {
            return;
        }
        ImageView imageView = (ImageView) adapter.activity.categoryFragment.categoryGridView
                .findViewWithTag(path + position);
        if (imageView != null && drawable != null) {
            imageView.setImageDrawable(drawable);
        }
    }
}
