/*
 * Image-load callback for AlbumDetailAdapter like NavImageCallback, but it first checks the detail
 * grid's visibility. It ignores results while the grid is View.GONE (8).
 */
package com.qihoo.explorer.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.imageloader.LoadCallback;

final class VisibleNavImageCallback implements LoadCallback {
    private final int position;
    final AlbumDetailAdapter owner;

    VisibleNavImageCallback(AlbumDetailAdapter adapter, int index) {
        this.owner = adapter;
        this.position = index;
    }

    @Override
    public final void onLoaded(Drawable bitmap, String surface) {
        if (this.owner.activity.mDetailGridView.getVisibility() != 8) {
            ImageView v = (ImageView) this.owner.activity.mDetailGridView.findViewWithTag(surface + this.position);
            // Success removes the row from pendingTags and shows the drawable. A null drawable
            // shows the error image and keeps the row pending.
            if (v != null) {
                if (bitmap != null) {
                    this.owner.pendingTags.remove(Integer.valueOf(this.position));
                    v.setImageDrawable(bitmap);
                } else {
                    v.setImageResource(R.drawable.gallery_load_error);
                }
            }
        }
    }
}
