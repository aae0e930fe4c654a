/*
 * Throttles search-as-you-type on the path layout. Each query is filtered either at once or after
 * a 500 ms delay, and the spinner shows while results are pending.
 */
package com.qihoo.explorer.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements TextWatcher {

	final QPathLayout layout;
	private final int delayMillis = 500;

	SearchTextWatcher(QPathLayout layout) {
		this.layout = layout;
	}

	private long lastSearchTime = -1;
	
	private void scheduleSearch(String query) {
		layout.handler.postDelayed(new DelayedSearchRunnable(this, query), delayMillis);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String query = s.toString().trim();
		
		if (layout.searchCallback != null) {
			layout.searchCallback.onSearchText(query);
		}

		long now = System.currentTimeMillis();
		// An empty query is filtered at once, without any delay.
		if (TextUtils.isEmpty(query)) {
			layout.searchText = query;
			lastSearchTime = now;
			layout.filterByQuery(query);
		} else if (!query.equalsIgnoreCase(layout.searchText)) {
			layout.searchText = query;
			// Single-character queries always defer, because lastSearchTime is set to now.
			if (layout.searchText.length() < 2) {
				lastSearchTime = now;
			}
			// Suppose a filter ran at 0 ms. "abc" typed at 200 ms is deferred to 700 ms and runs
			// then only if it is still current. "abcd" typed at 600 ms runs at once.
			if (now - lastSearchTime > delayMillis) {
				lastSearchTime = now;
				layout.filterByQuery(query);
			} else {
				scheduleSearch(query);
			}
			// The spinner is shown for each changed non-empty query, and PathLayoutHandler hides
			// it when matching results arrive.
			if (layout.searchProgress != null
					&& layout.searchProgress.getVisibility() != View.VISIBLE) {
				layout.searchProgress.setVisibility(View.VISIBLE);
			}
		}
	}

}
