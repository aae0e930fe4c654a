/*
 * Keeps thumbnail loading in step with the grid's scrolling. While the user drags or the grid
 * flings, the loader is paused. When scrolling stops, the visible cells are loaded and an
 * AlbumScrollIdleRunnable is posted 100 ms later.
 */
package com.qihoo.explorer;

import android.widget.AbsListView;

final class AlbumScrollStateListener implements AbsListView.OnScrollListener {
    final AlbumActivity activity;

    AlbumScrollStateListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScroll(AbsListView abslistview, int first, int visible, int total) {
        // Passes the first visible index and that index plus the visible count; for example, first
        // 12 with 6 visible gives 12 and 18.
        activity.detailAdapter.thumbLoader.setVisibleRange(first, first + visible);
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int state) {
        switch (state) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                activity.detailAdapter.loadVisibleImages();
                activity.handler.postDelayed(new AlbumScrollIdleRunnable(this), 100L);
                return;

            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                activity.detailAdapter.thumbLoader.pause();
                return;
        }
    }
}
