/*
 * Keeps the download list's thumbnail loader in step with scrolling: the loader pauses while the
 * user drags or the list flings, and when the list comes to rest it gets the visible rows as its
 * range and resumes.
 */
package com.qihoo.explorer.cloud;

import android.widget.AbsListView;

final class DownloadScrollListener implements AbsListView.OnScrollListener {
	final DownloadListActivity activity;

	DownloadScrollListener(DownloadListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScroll(AbsListView view,
			int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// While scrolling only the range moves; e.g. first row 3 with 5 rows shown passes 3 and 8.
		this.activity.taskAdapter.thumbnailLoader.setVisibleRange(firstVisibleItem, firstVisibleItem
				+ visibleItemCount);
	}

	@Override
	public final void onScrollStateChanged(AbsListView view,
			int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_TOUCH_SCROLL:
			this.activity.taskAdapter.thumbnailLoader.pause();
			break;
		case SCROLL_STATE_IDLE:
			int firstVisiblePosition = view.getFirstVisiblePosition();
			int lastVisiblePosition = Math.min(view.getLastVisiblePosition(), view.getCount() - 1);
			this.activity.taskAdapter.thumbnailLoader.setVisibleRange(firstVisiblePosition, lastVisiblePosition);
			this.activity.taskAdapter.thumbnailLoader.resume();
			break;
		// 2 is SCROLL_STATE_FLING.
		case 2:
			this.activity.taskAdapter.thumbnailLoader.pause();
			break;
		}
	}
}
