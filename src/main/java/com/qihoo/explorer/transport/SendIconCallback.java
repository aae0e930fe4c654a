package com.qihoo.explorer.transport;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.imageloader.LoadCallback;

/**
 * Puts a loaded thumbnail on the picker row still tagged with the same path and position.
 */
final class SendIconCallback implements LoadCallback {

    final SendFileActivity activity;
    private final int position;

    SendIconCallback(SendFileActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onLoaded(Drawable drawable, String path) {
        ImageView icon = (ImageView) activity.fileList.findViewWithTag(path + position);
        if (icon != null && drawable != null) {
            icon.setImageDrawable(drawable);
        }
    }
}
