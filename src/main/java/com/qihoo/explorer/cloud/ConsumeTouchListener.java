/*
 * Returns true for every touch, so the view it is attached to treats each event as consumed and
 * skips its own touch handling.
 */
package com.qihoo.explorer.cloud;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {
    final GalleryActivity gallery;

    ConsumeTouchListener(GalleryActivity gallery) {
        this.gallery = gallery;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
