/*
 * Handles a click on a category item through the shared CategoryAdapter. The first click sets
 * inSelectMode, calls the fragment's showErrorToast with the item count, getSelectionMode and
 * showSelectBar, scrolls the item view into place and selects the item. Later clicks scroll and
 * toggle that item instead. Either way, the fragment's file list adapter is redrawn afterwards.
 */
package com.qihoo.explorer.adapter;

import android.view.View;

import com.qihoo.explorer.BrowseMode;
import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;

final class AlbumEditClickListener implements View.OnClickListener {
	final CategoryAdapter adapter;

	private final View itemView;
	private final int position;

	/**
	 * The view and position are fixed when the listener is built, so a click always acts on that
	 * position.
	 */
	AlbumEditClickListener(CategoryAdapter adapter, View view, int i) {
		this.adapter = adapter;
		itemView = view;
		position = i;
	}

	@Override
	public final void onClick(View view) {
		// inSelectMode is stored on the adapter, so only the first click on any item takes this
		// entry branch until the flag is reset.
		if (!adapter.inSelectMode) {
			adapter.inSelectMode = true;
			adapter.mainActivity.categoryFragment.showErrorToast(adapter.getCount());
			adapter.mainActivity.categoryFragment.getSelectionMode();
			adapter.mainActivity.categoryFragment.showSelectBar();
			BrowseCategoryFragment fragment = adapter.mainActivity.categoryFragment;
			View itemView = this.itemView;
			BrowseMode currentTab = MainActivity.currentTab;
			fragment.scrollToVisibleItem(itemView);
			adapter.mainActivity.categoryFragment.fileListAdapter.selectItem(position);
		} else {
			BrowseCategoryFragment fragment = adapter.mainActivity.categoryFragment;
			View itemView = this.itemView;
			BrowseMode currentTab = MainActivity.currentTab;
			fragment.scrollToVisibleItem(itemView);
			adapter.mainActivity.categoryFragment.toggleItemSelection(position, this.itemView);
		}
		adapter.mainActivity.categoryFragment.fileListAdapter.notifyDataSetChanged();
	}
}
