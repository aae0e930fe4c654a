/*
 * Posted 100 ms after the list settles to redraw the currently visible rows of the adapter.
 */
package com.qihoo.explorer.fragment;

final class ScrollIdleRunnable
implements Runnable {
    final FileListScrollListener context;

    ScrollIdleRunnable(FileListScrollListener fileListScrollListener) {
        this.context = fileListScrollListener;
    }

    @Override
    public final void run() {
        this.context.context.removeBottomPadding().refreshVisibleItems();
    }
}
