/*
 * Click handler for the select icon on an APK row. The first click turns on the adapter's
 * selection mode, switches the category fragment's tab using the current item count, scrolls the
 * row into view and selects this position. Later clicks only scroll and toggle the row. Unlike
 * ItemCheckListener, it never shows the bottom toolbar.
 */
package com.qihoo.explorer.adapter;

import android.view.View;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;

final class ApkItemCheckListener implements View.OnClickListener {

    private final int position;
    private final View itemView;
    final CategoryListAdapter adapter;

    ApkItemCheckListener(CategoryListAdapter categoryListAdapter, View convertView, int position) {
        adapter = categoryListAdapter;
        itemView = convertView;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (!adapter.selectionMode) {
            // Set before the fragment calls, so every later click takes the toggle branch until
            // something resets the flag.
            adapter.selectionMode = true; // 记录
            int lastPos = adapter.getCount();
            adapter.activity.categoryFragment.switchTab(lastPos);
            adapter.activity.categoryFragment.isPasting();
            NavigationMode navigationMode = MainActivity.currentTab;
            adapter.activity.categoryFragment.ensureItemVisible(itemView);
            adapter.activity.categoryFragment.fileListAdapter.selectItem(position);
        } else {
            NavigationMode navigationMode = MainActivity.currentTab;
            adapter.activity.categoryFragment.ensureItemVisible(itemView);
            adapter.activity.categoryFragment.toggleItemSelection(position, itemView);
        }

        // Both branches end here, so the fragment's list adapter redraws after either a first
        // selection or a toggle.
        adapter.activity.categoryFragment.fileListAdapter.notifyDataSetChanged();
    }
}
