/*
 * Returns true for every touch event, which marks each touch as consumed, so the view's own touch
 * handling never runs.
 */
package com.qihoo.explorer;

import android.view.MotionEvent;
import android.view.View;

final class BrowseImageTouchListener implements View.OnTouchListener {
    final BrowseImageActivity activity;

    BrowseImageTouchListener(BrowseImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
