/*
 * Controls thumbnail loading for the cloud list while it scrolls. Each scroll reports the visible
 * range to the thumbnail loader, touch scrolling and flinging pause the loader, and on idle the
 * visible thumbs are reloaded and ScrollIdleTask is posted to flush pending thumbs 100 ms later.
 */
package com.qihoo.explorer.fragment;

import android.widget.AbsListView;

final class CloudScrollListener implements AbsListView.OnScrollListener {
    final BrowseCloudFragment fragment;

    CloudScrollListener(BrowseCloudFragment browsecloudfragment) {
        this.fragment = browsecloudfragment;
    }

    @Override
    public final void onScroll(AbsListView arg0, int firstItem, int visibleCount, int arg3) {
        // The range runs from the first visible position to that position plus the visible count,
        // e.g. 10 and 6 give 10 to 16.
        this.fragment.getAdapter().thumbLoader.setVisibleRange(firstItem, firstItem + visibleCount);
    }

    @Override
    public final void onScrollStateChanged(AbsListView arg0, int scrollState) {
        switch (scrollState) {
            // These are the AbsListView scroll states: 0 idle, 1 touch scroll, 2 fling.
            case 0:
                this.fragment.getAdapter().reloadVisibleThumbs();
                this.fragment.uiHandler.postDelayed(new ScrollIdleTask(this), 100);
                return;
            case 1:
            case 2:
                this.fragment.getAdapter().thumbLoader.pause();
                return;
            default:
                return;
        }
    }
}
