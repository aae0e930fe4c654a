package com.qihoo.explorer;

import android.view.View;
import android.widget.AdapterView;

/**
 * Long press on the album surface grid: the first one enters edit mode and selects the pressed
 * album; later ones toggle the album's selection.
 */
final class AlbumSurfaceLongClickListener implements AdapterView.OnItemLongClickListener {
    final AlbumActivity activity;

    AlbumSurfaceLongClickListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // toggleSelection only acts in selection mode; it also updates the edit button and title.
        if (!activity.mSurfaceAdapter.selectionMode) {
            activity.mSurfaceAdapter.selectionMode = true;
        }
        activity.mSurfaceAdapter.toggleSelection(position);
        activity.mSurfaceAdapter.notifyDataSetChanged();
        // Returning true consumes the event, so no item click follows.
        return true;
    }
}
