/*
 * Opens a picked search result by storing Dir mode and the path in MainActivity's static fields,
 * then finishing SearchActivity.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.callback.PathCallback;

/**
 * 搜索结果选择路径
 */
final class SearchPickListener implements PathCallback {
	final SearchActivity activity;

	SearchPickListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override public final void onPath(String path) {
		MainActivity.currentTab = NavigationMode.Dir;
		MainActivity.pendingPath = path;
		activity.finish();
	}
}
