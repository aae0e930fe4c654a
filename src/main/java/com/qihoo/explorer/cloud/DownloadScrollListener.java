package com.qihoo.explorer.cloud;

import android.widget.AbsListView;

final class DownloadScrollListener implements AbsListView.OnScrollListener {
	final DownloadListActivity activity;

	DownloadScrollListener(DownloadListActivity paramDownloadListActivity) {
		this.activity = paramDownloadListActivity;
	}

	@Override
	public final void onScroll(AbsListView paramAbsListView,
			int paramInt1, int paramInt2, int paramInt3) {
		// onScroll passes the first index plus the visible count, so the end is one past the last
		// visible item.
		this.activity.taskAdapter.thumbnailLoader.setVisibleRange(paramInt1, paramInt1
				+ paramInt2);
	}

	@Override
	public final void onScrollStateChanged(AbsListView view,
			int paramInt) {
		switch (paramInt) {
		case SCROLL_STATE_TOUCH_SCROLL:
			this.activity.taskAdapter.thumbnailLoader.pause();
			break;
		case SCROLL_STATE_IDLE:
			int firstVisiblePosition = view.getFirstVisiblePosition();
			// Capped at count minus one because the last visible position can be past the data.
			int lastVisiblePosition = Math.min(view.getLastVisiblePosition(), view.getCount() - 1);
			this.activity.taskAdapter.thumbnailLoader.setVisibleRange(firstVisiblePosition, lastVisiblePosition);
			this.activity.taskAdapter.thumbnailLoader.resume();
			break;
		// 2 is the fling state; loading pauses while the list flings.
		case 2:
			this.activity.taskAdapter.thumbnailLoader.pause();
			break;
		}
	}
}
