/*
 * Image-loader callback that sets a loaded drawable on the grid cell whose tag is the icon key
 * joined with the position.
 */
package com.qihoo.explorer.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.imageloader.DrawableCallback;

final class ThumbnailLoadCallback implements DrawableCallback {
    ThumbnailLoadCallback(CategoryListAdapter owner, final int position) {
        this.adapter = owner;
        this.position = position;
    }

    @Override
    public final void onImageLoaded(Drawable obtainedDrawable, String iconKey) {
        // The activity, fragment or grid may be gone when loading finishes; if so, the result is
        // dropped.
        if(this.adapter.activity  != null && this.adapter.activity.categoryFragment != null &&this.adapter.activity.categoryFragment.gridView != null) {
            // For example, key "a" at position 3 looks for tag "a3"; if no view carries that tag,
            // nothing is set.
            ImageView vimg = (ImageView)this.adapter.activity.categoryFragment.gridView.findViewWithTag(iconKey + position);
            if(vimg!= null && obtainedDrawable != null) {
                vimg.setImageDrawable(obtainedDrawable);
            }
        }
    }

    private final int position;
    final CategoryListAdapter adapter;

}
