/*
 * Click listener that hands a tap to the adapter's fragment as a selection toggle for the row
 * position and view given at construction.
 */
package com.qihoo.explorer.adapter;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    private final View view;
    private final int position;
    final FileListAdapter owner;

    ItemClickListener(FileListAdapter adapter, int index, View v) {
        this.owner = adapter;
        this.position = index;
        this.view = v;
    }

    @Override
    public final void onClick(View v) {
        this.owner.fragment.onItemSelectToggle(this.position, this.view);
    }
}
