/*
 * Maps a clicked path-segment view, whose id is used as the segment index, back to the path prefix
 * that ends at that segment.
 */
package com.qihoo.explorer.view;

import android.view.View;

import java.io.File;

final class PathClickListener implements View.OnClickListener {

	final QPathLayout layout;
	PathClickListener(QPathLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		if (layout.searchCallback == null) {
			return;
		}
		int id = v.getId();
		String[] names = layout.currentPath.split(File.separator);
		if (id >= 0 && id < names.length) {
			String newPath= "";
			// For example, "/a/b" splits to ["", "a", "b"], so id 1 builds "/a/".
			for (int i = 0; i <= id; i++) {
				newPath+= names[i] + File.separator;
			}
			layout.searchCallback.onSearchStateChanged(newPath, layout.searchState);
		}
	}

}
