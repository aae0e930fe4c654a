/*
 * Consumes every touch on the view it is attached to, so the view's own handling never sees it.
 */
package com.qihoo.explorer.fragment;

import android.view.MotionEvent;
import android.view.View;

final class TouchBlockListener
implements View.OnTouchListener {
    final BrowseBaseFragment context;

    TouchBlockListener(BrowseBaseFragment browseBaseFragment) {
        this.context = browseBaseFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
