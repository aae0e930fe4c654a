/*
 * Callbacks for path navigation and search: reset, selection, state changes, results and typed
 * text.
 */
package com.qihoo.explorer.view;

import java.util.List;

public interface PathListener {

	void onReset();

	void onPathSelected(String path);

	void onSearchStateChanged(String path, SearchState state);

	void onSearchResults(String search, List<String> path);

	void onSearchText(String text);
}
