/*
 * When a thumbnail finishes loading, finds the icon tagged with the url followed by the stored
 * position and sets the drawable on it.
 */
package com.qihoo.explorer;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

final class ThumbnailLoadCallback implements com.qihoo.explorer.imageloader.LoadCallback {
    private final int position;
    final FileListAdapter adapter;

    ThumbnailLoadCallback(FileListAdapter adapter, int pos) {
        this.adapter = adapter;
        position = pos;
    }

    @Override
    public final void onLoaded(Drawable d, String url) {
        ImageView iv = (ImageView) adapter.listView.findViewWithTag(new StringBuilder(String.valueOf(url)).append(position).toString());
        // No match means the row was scrolled away or reused, since FileListAdapter retags or
        // clears reused icons; the image is then dropped.
        if (iv != null && d != null) {
            iv.setImageDrawable(d);
        }
    }
}
