/*
 * Relays list scroll-state changes to the browse fragment. When the list comes to rest, the
 * fragment recomputes its visible range. While the user drags or the list flings, thumbnail
 * loading is stopped.
 */
package com.qihoo.explorer.fragment;

import android.widget.AbsListView;

final class BrowseScrollListener implements AbsListView.OnScrollListener {

        final BrowseCategoryFragment fragment;

        BrowseScrollListener(final BrowseCategoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    this.fragment.updateVisibleRange();
                    break;
                // Touch scrolling falls through to the fling case, so both kinds of motion stop
                // the thumbnail loader.
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    this.fragment.thumbnailLoader.stop();
                    break;
            }
        }
    }
