package com.qihoo.explorer;

import android.view.View;
import android.widget.AdapterView;

/**
 * Any item click in the gallery toggles the activity's top and bottom bars, whatever position was
 * clicked.
 */
final class BrowseItemClickListener implements AdapterView.OnItemClickListener {

	final BrowseImageActivity activity;
	
	BrowseItemClickListener(BrowseImageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.activity.toggleBars();
	}
}
