/*
 * Long-press handler with three outcomes. The first long press turns on selection mode and selects
 * the pressed item. A long press on an item that is already selected starts a drag carrying the
 * selected count. Any other item just has its selection toggled.
 */
package com.qihoo.explorer;

import android.view.View;
import android.widget.AdapterView;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final AlbumActivity activity;

    ItemLongClickListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!this.activity.detailAdapter.selectionMode) {
            this.activity.detailAdapter.selectionMode = true;
            this.activity.detailAdapter.toggleSelection(position);
        } else if (this.activity.detailAdapter.isSelected(position)) {
            // Long press on a selected item starts dragging the selection
            this.activity.detailGridView.dragMode = true;
            this.activity.detailGridView.startDrag(this.activity.detailAdapter.countSelected());
        } else {
            this.activity.detailAdapter.toggleSelection(position);
        }

        // Runs after every branch so the grid shows the new selection or drag state.
        this.activity.detailAdapter.notifyDataSetChanged();
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }
}
