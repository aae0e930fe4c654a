/*
 * Long presses drive edit mode in the album grid. The first long press turns edit mode on and
 * selects the cell. A long press on a cell that is already selected starts dragging, with the
 * selected count passed to startDrag. Any other long press toggles the cell.
 */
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
        if (!activity.mDetailAdapter.editMode) {
            activity.mDetailAdapter.editMode = true;
            activity.mDetailAdapter.toggleSelection(i);
        } else if (activity.mDetailAdapter.isSelected(i)) {
            activity.mDetailGridView.dragEnabled = true;
            activity.mDetailGridView.startDrag(activity.mDetailAdapter.getSelectedCount());
        } else {
            activity.mDetailAdapter.toggleSelection(i);
        }
        activity.mDetailAdapter.notifyDataSetChanged();
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
