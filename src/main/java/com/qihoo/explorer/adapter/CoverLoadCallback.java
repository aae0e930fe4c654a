/*
 * Image-load callback for a FileListAdapter row. It asks the adapter for the icon view that
 * matches the surface, row and cache flag, and does nothing if no such view is found.
 */
package com.qihoo.explorer.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.imageloader.LoadCallback;

final class CoverLoadCallback implements LoadCallback {
    private final int position;
    final FileListAdapter owner;
    private final boolean fromCache;

    CoverLoadCallback(FileListAdapter adapter, int index, boolean cached) {
        this.owner = adapter;
        this.position = index;
        this.fromCache = cached;
    }

    @Override
    public final void onLoaded(Drawable bitmap, String surface) {
        ImageView v = (ImageView) this.owner.findIconView(surface, this.position, this.fromCache);
        if (v == null) {
            return;
        }
        // On success the row is removed from the adapter's pending icons before the image is
        // shown. A null drawable leaves it pending and shows the error image.
        if (bitmap != null) {
            this.owner.removePendingIcon(this.position, this.fromCache);
            v.setImageDrawable(bitmap);
            return;
        }
        v.setImageResource(R.drawable.gallery_load_error);
    }
}
