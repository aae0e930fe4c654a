/*
 * Image-load callback for AlbumDetailAdapter's detail grid. It looks up the view tagged with
 * surface path plus row index and skips the update when no such view is present.
 */
package com.qihoo.explorer.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.imageloader.LoadCallback;

final class NavImageCallback implements LoadCallback {
    private final int position;
    final AlbumDetailAdapter owner;

    NavImageCallback(AlbumDetailAdapter adapter, int index) {
        this.owner = adapter;
        this.position = index;
    }

    @Override
    public final void onLoaded(Drawable bitmap, String surface) {
        ImageView v = (ImageView) this.owner.activity.mDetailGridView.findViewWithTag(surface + this.position);
        if (v != null) {
            // Only a successful load clears the row from pendingTags; a null drawable shows the
            // error image instead.
            if (bitmap != null) {
                this.owner.pendingTags.remove(Integer.valueOf(this.position));
                v.setImageDrawable(bitmap);
            } else {
                v.setImageResource(R.drawable.gallery_load_error);
            }
        }
    }
}
