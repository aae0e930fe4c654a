package com.qihoo.explorer.transport;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.imageloader.LoadCallback;

/**
 * Puts the thumbnail of a received image on the row still tagged with path plus index.
 */
final class ReceiveIconCallback implements LoadCallback {

    final ReceiveFileActivity activity;
    private final int index;

    ReceiveIconCallback(ReceiveFileActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onLoaded(Drawable drawable, String path) {
        ImageView icon = (ImageView) activity.fileListView.findViewWithTag(path + index);
        if (icon != null && drawable != null) {
            icon.setImageDrawable(drawable);
        }
    }
}
