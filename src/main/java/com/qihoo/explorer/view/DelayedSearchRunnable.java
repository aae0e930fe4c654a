/*
 * Deferred search that runs only if the layout's search text still matches the query, ignoring
 * case, so superseded keystrokes are dropped.
 */
package com.qihoo.explorer.view;

final class DelayedSearchRunnable implements Runnable {

	private final String query;
	final SearchTextWatcher watcher;

	DelayedSearchRunnable(SearchTextWatcher watcher, String query) {
		this.watcher = watcher;
		this.query = query;
	}

	@Override
	public void run() {
		if (query.equalsIgnoreCase(watcher.layout.searchText)) {
			watcher.layout.filterByQuery(query);
		}
	}

}
