/*
 * Grid image-load callback that finds the image view tagged with surface path plus row index in
 * the fragment's grid view. The same tag format must be set when the view is bound.
 */
package com.qihoo.explorer.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.imageloader.LoadCallback;

final class ImageTagCallback implements LoadCallback {
    private final int position;
    final FileListAdapter owner;

    ImageTagCallback(FileListAdapter adapter, int index) {
        this.owner = adapter;
        this.position = index;
    }

    @Override
    public final void onLoaded(Drawable bitmap, String surface) {
        ImageView v = (ImageView) this.owner.fragment.gridView.findViewWithTag(surface + this.position);
        // A null drawable or a view no longer found changes nothing, so the row stays in
        // pendingGridIcons.
        if (v != null && bitmap != null) {
            this.owner.pendingGridIcons.remove(Integer.valueOf(this.position));
            v.setImageDrawable(bitmap);
        }
    }
}
