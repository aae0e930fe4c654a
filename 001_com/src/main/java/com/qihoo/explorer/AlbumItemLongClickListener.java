package com.qihoo.explorer;

import android.view.View;
import android.widget.AdapterView;

final class AlbumItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final AlbumActivity activity;

    AlbumItemLongClickListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterview, View view, int i, long l) {
        // The first long press enters edit mode and selects the item.
        if (!activity.detailAdapter.editMode) {
            activity.detailAdapter.editMode = true;
            activity.detailAdapter.toggleSelection(i);
        } else if (activity.detailAdapter.isSelected(i)) {
            activity.albumGrid.selectionMode = true;
            activity.albumGrid.restoreSelection(activity.detailAdapter.getSelectedCount());
        } else {
            activity.detailAdapter.toggleSelection(i);
        }
        activity.detailAdapter.notifyDataSetChanged();
        // Returning true consumes the event, so no item click follows.
        return true;
    }
}
