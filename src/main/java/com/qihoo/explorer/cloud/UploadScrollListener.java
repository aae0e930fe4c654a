package com.qihoo.explorer.cloud;

import android.widget.AbsListView;

final class UploadScrollListener implements android.widget.AbsListView.OnScrollListener {

	final UploadListActivity activity;

	UploadScrollListener(final UploadListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Updates the visible range of the icon loader.
	 */
	@Override
	public final void onScroll(final AbsListView view, final int firstVisibleItem, // The index of the first visible cell
			final int visibleItemCount, // the number of visible cells
			final int totalItemCount) { // the number of items in the list adapter.

		// Called often while scrolling. For example, first 5 with 8 visible gives the range 5 to
		// 13.
		activity.adapter.apkIconLoader.setVisibleRange(firstVisibleItem, firstVisibleItem + visibleItemCount);
	}

	@Override
	public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			final int start = view.getFirstVisiblePosition();
			// End is clamped to the last adapter index; a count of 10 caps it at 9.
			final int end = Math.min(view.getLastVisiblePosition(), view.getCount() - 1);
			activity.adapter.apkIconLoader.setVisibleRange(start, end);
			activity.adapter.apkIconLoader.resume();
			break;
		// Icon loading pauses while dragging or flinging and resumes only once the list is idle.
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			activity.adapter.apkIconLoader.pause();
			break;
		}
	}
}
