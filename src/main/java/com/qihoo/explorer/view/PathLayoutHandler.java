/*
 * Delivers search results posted as message 1001 back to the path layout on this handler's thread.
 */
package com.qihoo.explorer.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.HashMap;
import java.util.List;

final class PathLayoutHandler extends Handler {

	final QPathLayout layout;
	PathLayoutHandler(QPathLayout layout) {
		this.layout = layout;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1001:
			@SuppressWarnings("unchecked")
			HashMap<String, List<String>> map = (HashMap<String, List<String>>) msg.obj;
			// The map is keyed by query, and results are used only if it contains the current
			// searchText. Answers for earlier queries are dropped and leave the spinner running.
			if (map != null && map.containsKey(layout.searchText)) {
				if (layout.searchProgress != null
						&& layout.searchProgress.getVisibility() != View.GONE) {
					layout.searchProgress.setVisibility(View.GONE);
				}
				List<String> list = map.get(layout.searchText);
				if (layout.searchCallback != null) {
					layout.searchCallback.onSearchResults(layout.searchText, list);
				}
			}
			break;
		}
	}
}
