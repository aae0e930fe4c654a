/*
 * Keeps the adapter's icon, child-count and app-name loaders in step with the file list: each
 * scroll updates their visible range, touch scrolling or flinging pauses them, and returning to
 * idle flushes the icon cache and, 100 ms later, refreshes the visible rows through
 * ScrollIdleRunnable.
 */
package com.qihoo.explorer.fragment;

import android.widget.AbsListView;

final class FileListScrollListener
implements AbsListView.OnScrollListener {
    final BrowseDirFragment context;

    FileListScrollListener(BrowseDirFragment browseDirFragment) {
        this.context = browseDirFragment;
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Passes first and first plus count; e.g. first 10 with 8 visible gives 10 and 18.
        int lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.context.removeBottomPadding().iconLoader.setVisibleRange(firstVisibleItem, lastVisibleItem);
        this.context.removeBottomPadding().childCountLoader.setVisibleRange(firstVisibleItem, lastVisibleItem);
        this.context.removeBottomPadding().appNameLoader.setVisibleRange(firstVisibleItem, lastVisibleItem);
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Scroll states: 0 is idle, 1 touch scroll, 2 fling.
        switch (scrollState) {
            case 0: {
                this.context.removeBottomPadding().flushIconCache();
                this.context.uiHandler.postDelayed((Runnable)new ScrollIdleRunnable(this), 100L);
                return;
            }
            case 2: 
            case 1: {
                this.context.removeBottomPadding().iconLoader.pause();
                this.context.removeBottomPadding().childCountLoader.pause();
                this.context.removeBottomPadding().appNameLoader.pause();
                return;
            }
        }
    }
}
