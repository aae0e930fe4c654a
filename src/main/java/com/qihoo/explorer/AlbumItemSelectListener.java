/*
 * Handles a tap on an album item: in selection mode it flips that item's selection and redraws the
 * grid; otherwise it switches the activity to detail view at that position and refreshes.
 */
package com.qihoo.explorer;

import android.view.View;
import android.widget.AdapterView;

final class AlbumItemSelectListener implements AdapterView.OnItemClickListener {

    final AlbumActivity activity;

    AlbumItemSelectListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (activity.mSurfaceAdapter.selectionMode) {
            activity.mSurfaceAdapter.toggleSelection(position);
            activity.mSurfaceAdapter.notifyDataSetChanged();
        } else {
            activity.viewMode = ViewMode.DETAIL;
            activity.selectNavItem(position);
            activity.refreshView();
        }
    }
}
