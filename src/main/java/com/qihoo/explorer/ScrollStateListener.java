/*
 * Keeps thumbnail loading in step with grid scrolling. Each scroll event updates the loader's
 * visible range. The idle state loads visible images and schedules ScrollIdleRunnable 100 ms
 * later. Touch scrolling or a fling pauses the loader.
 */
package com.qihoo.explorer;

import android.widget.AbsListView;

final class ScrollStateListener implements AbsListView.OnScrollListener {
    final AlbumActivity activity;

    ScrollStateListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScroll(AbsListView gridView, int first, int visibleCount, int total) {
        // For example, first 10 with 12 visible passes 10 and 22.
        this.activity.mDetailAdapter.thumbLoader.setVisibleRange(first, first + visibleCount);
    }

    @Override
    public final void onScrollStateChanged(AbsListView gridView, int scrollState) {
        switch(scrollState) {
            // 0 is AbsListView.SCROLL_STATE_IDLE.
            case 0:
                this.activity.mDetailAdapter.loadVisibleImages();
                this.activity.messageHandler.postDelayed(new ScrollIdleRunnable(this), 100L);
                return;
            // 1 and 2 are touch scroll and fling; falling into default adds nothing.
            case 1:
            case 2:
                this.activity.mDetailAdapter.thumbLoader.pause();
            default:
        }
    }
}
