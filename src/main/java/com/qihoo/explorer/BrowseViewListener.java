/*
 * Shows the browse toolbar when the view reports that it became visible; the hide notification is
 * ignored.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.VisibilityListener;

final class BrowseViewListener implements VisibilityListener {
    final BrowseImageActivity activity;

    BrowseViewListener(BrowseImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onShow() {
        activity.showToolbar();
    }

    @Override
    public final void onHide() {
    }
}
