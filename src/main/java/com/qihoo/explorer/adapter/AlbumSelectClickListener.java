/*
 * Handles a click on a category item through the shared CategoryAdapter. The first click sets
 * inSelectMode, calls showErrorToast with the item count and getSelectionMode, scrolls the item
 * view into place and selects the item. Unlike AlbumEditClickListener, it does not call
 * showSelectBar. Later clicks scroll and toggle the item, and the file list adapter is then
 * redrawn.
 */
package com.qihoo.explorer.adapter;

import android.view.View;

import com.qihoo.explorer.BrowseMode;
import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;

final class AlbumSelectClickListener implements View.OnClickListener {
	final CategoryAdapter adapter;

	private final View itemView;
	private final int position;

	AlbumSelectClickListener(CategoryAdapter adapter, View view, int i) {
		this.adapter = adapter;
		itemView = view;
		position = i;
	}

	@Override
	public final void onClick(View view) {
		// Because inSelectMode lives on the adapter, the entry branch runs once for all items
		// until the flag is cleared.
		if (!adapter.inSelectMode) {
			adapter.inSelectMode = true;
			adapter.mainActivity.categoryFragment.showErrorToast(adapter.getCount());
			adapter.mainActivity.categoryFragment.getSelectionMode();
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
