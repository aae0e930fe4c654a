package com.qihoo.explorer.fragment;

import com.qihoo.explorer.callback.ProgressListener;
import com.qihoo.explorer.model.FileShowStyle;

/**
 * Drag callbacks of the file list and grid: loaders are held back while the finger moves, and a
 * fast drag reloads the rows that came into view.
 */
final class ShowStyleListener
implements ProgressListener {
    final BrowseDirFragment context;

    ShowStyleListener(BrowseDirFragment browseDirFragment) {
        this.context = browseDirFragment;
    }

    private static BrowseDirFragment getFragment(ShowStyleListener showStyleListener) {
        return showStyleListener.context;
    }

    @Override
    public final void onError(int code, int extra) {
    }

    @Override
    public final void onFinish() {
        // Loaders stay paused during the drag until the delayed runnables resume them.
        this.context.removeBottomPadding().iconLoader.pause();
        this.context.removeBottomPadding().childCountLoader.pause();
        this.context.removeBottomPadding().appNameLoader.pause();
    }

    @Override
    public final void onProgress(int progress) {
        // Only a fast drag, measured from onStart, clears the loaders and schedules the resume.
        if (this.context.removeBottomPadding().isScrollingFast(progress, FileShowStyle.checkCurShowIsList())) {
            this.context.removeBottomPadding().release();
            // Loaders resume at 50 ms and visible rows redraw at 200 ms, so rows refresh after
            // loading restarts.
            this.context.uiHandler.postDelayed((Runnable)new DelayedLayoutRunnable(this), 50L);
            this.context.uiHandler.postDelayed((Runnable)new DelayedRefreshRunnable(this), 200L);
        }
    }

    @Override
    public final void onProgressRange(int from, int to) {
    }

    @Override
    public final void onStart() {
        // The drag baseline: its time and the first visible position of whichever view, list or
        // grid, is showing now.
        this.context.removeBottomPadding().lastScrollTime = System.currentTimeMillis();
        if (FileShowStyle.checkCurShowIsList()) {
            this.context.removeBottomPadding().lastFirstVisible = this.context.listView.getFirstVisiblePosition();
            return;
        }
        this.context.removeBottomPadding().lastFirstVisible = this.context.gridView.getFirstVisiblePosition();
    }
}
