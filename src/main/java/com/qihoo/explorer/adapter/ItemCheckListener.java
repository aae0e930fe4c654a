/*
 * Click handler for the select icon on list rows. The first click turns on the adapter's selection
 * mode, switches the category fragment's tab using the item count, shows the bottom toolbar,
 * scrolls the row into view and selects this position. Later clicks only scroll and toggle the
 * row. Both paths end by refreshing the fragment's list adapter.
 */
package com.qihoo.explorer.adapter;

import android.view.View;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;

final class ItemCheckListener implements View.OnClickListener {

    private final int position;
    private final View itemView;
    final CategoryListAdapter adapter;

    ItemCheckListener(CategoryListAdapter categoryListAdapter, View convertView, int position) {
        adapter = categoryListAdapter;
        itemView = convertView;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (!adapter.selectionMode) {
            // Set first, so each later click takes the toggle branch until something resets the
            // flag.
            adapter.selectionMode = true; // 记录
            // The current item count is the total that select mode compares the selection with.
            int lastPos = adapter.getCount();
            adapter.activity.categoryFragment.switchTab(lastPos);
            adapter.activity.categoryFragment.isPasting();
            adapter.activity.categoryFragment.showBottomToolbar();
            NavigationMode navigationMode = MainActivity.currentTab;
            adapter.activity.categoryFragment.ensureItemVisible(itemView);
            adapter.activity.categoryFragment.fileListAdapter.selectItem(position);
        } else {
            NavigationMode navigationMode = MainActivity.currentTab;
            adapter.activity.categoryFragment.ensureItemVisible(itemView);
            adapter.activity.categoryFragment.toggleItemSelection(position, itemView);
        }

        adapter.activity.categoryFragment.fileListAdapter.notifyDataSetChanged();
    }
}
