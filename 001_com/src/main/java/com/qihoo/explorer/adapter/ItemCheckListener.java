package com.qihoo.explorer.adapter;

import android.view.View;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;

/**
 * Handles a click on a list row's check icon. The first click enters selection mode and selects
 * the row; later clicks toggle it.
 */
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
            adapter.selectionMode = true; // 记录
            // The current item count is passed to the toast.
            int lastPos = adapter.getCount();
            adapter.activity.categoryFragment.showToast(lastPos);
            adapter.activity.categoryFragment.isPasteMode();
            adapter.activity.categoryFragment.showToolbars();
            NavigationMode navigationMode = MainActivity.navigationMode;
            adapter.activity.categoryFragment.scrollToView(itemView);
            adapter.activity.categoryFragment.fileListAdapter.selectItem(position);
        } else {
            NavigationMode navigationMode = MainActivity.navigationMode;
            adapter.activity.categoryFragment.scrollToView(itemView);
            adapter.activity.categoryFragment.toggleItemSelection(position, itemView);
        }

        // Refreshes the list after either branch so check icons redraw.
        adapter.activity.categoryFragment.fileListAdapter.notifyDataSetChanged();
    }
}
