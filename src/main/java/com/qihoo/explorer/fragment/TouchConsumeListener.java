/*
 * Returns true for every touch event, so the view's own touch and click handling never receives
 * it.
 */
package com.qihoo.explorer.fragment;

import android.view.MotionEvent;
import android.view.View;

final class TouchConsumeListener
implements View.OnTouchListener {
    final BrowseBaseFragment context;

    TouchConsumeListener(BrowseBaseFragment browseBaseFragment) {
        this.context = browseBaseFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
