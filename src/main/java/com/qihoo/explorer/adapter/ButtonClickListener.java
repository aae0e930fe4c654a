/*
 * Click listener that forwards a tap to the owning adapter's fragment as a selection toggle, using
 * the row position and view captured at construction.
 */
package com.qihoo.explorer.adapter;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
    private final View view;
    private final int position;
    final FileListAdapter owner;

    ButtonClickListener(FileListAdapter adapter, int index, View v) {
        this.owner = adapter;
        this.position = index;
        this.view = v;
    }

    @Override
    public final void onClick(View v) {
        this.owner.fragment.onItemSelectToggle(this.position, this.view);
    }
}
