/*
 * Handles a tap on a list row's select icon. The tap is ignored while the pull list is refreshing.
 * Otherwise it toggles the item's selection when the fragment is selecting, or opens the item,
 * using the position and row captured at bind time.
 */
package com.qihoo.explorer.adapter;

import android.view.View;

import com.qihoo.explorer.fragment.BrowseCloudFragment;

final class ListItemClickListener implements View.OnClickListener {
    private final int position;
    private final View view;
    final CloudFileAdapter adapter;

    ListItemClickListener(CloudFileAdapter adapter, int position, View view) {
        this.adapter = adapter;
        this.position = position;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.fragment.pullListView.isRefreshing()) {
            return;
        }

        if (BrowseCloudFragment.isSelecting()) {
            adapter.fragment.onItemSelectToggle(adapter.items, position, view);
        } else {
            adapter.fragment.onItemClick(adapter.getItems(), position, view);
        }
    }
}
