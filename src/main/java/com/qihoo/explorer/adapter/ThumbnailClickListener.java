/*
 * Click handler for one thumbnail of a CategoryListAdapter, bound to that item's view and
 * position. The first click turns on the adapter's selection mode. It then switches the category
 * fragment's tab using the adapter count, shows the bottom toolbar, scrolls the item into view and
 * selects it. Later clicks scroll the item into view and toggle its selection. Both paths end by
 * redrawing the fragment's file list.
 */
package com.qihoo.explorer.adapter;

import android.view.View;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;

final class ThumbnailClickListener implements View.OnClickListener {
    ThumbnailClickListener(CategoryListAdapter owner, View itemView, int position) {
        this.adapter = owner;
        this.anchorView = itemView;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // selectionMode lives on the shared adapter, so once it is set, every listener of that
        // adapter takes the toggle branch.
        if (!this.adapter.selectionMode) {
            this.adapter.selectionMode = true;

            this.adapter.activity.categoryFragment.switchTab(this.adapter.getCount());

            this.adapter.activity.categoryFragment.isPasting();

            this.adapter.activity.categoryFragment.showBottomToolbar();

            BrowseCategoryFragment fragment = this.adapter.activity.categoryFragment;
            NavigationMode currentTab = MainActivity.currentTab;
            fragment.ensureItemVisible(this.anchorView);

            this.adapter.activity.categoryFragment.fileListAdapter.selectItem(this.position);
        } else {
            BrowseCategoryFragment fragment = this.adapter.activity.categoryFragment;
            NavigationMode currentTab = MainActivity.currentTab;
            fragment.ensureItemVisible(this.anchorView);
            this.adapter.activity.categoryFragment.toggleItemSelection(this.position, this.anchorView);
        }

        // Runs after both branches so the new selection state is drawn.
        this.adapter.activity.categoryFragment.fileListAdapter.notifyDataSetChanged();
    }

    private final int position;
    private final View anchorView;
    final CategoryListAdapter adapter;
}
