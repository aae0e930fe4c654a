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
        // In select mode a tap goes to the selection. Otherwise it switches to DETAIL view on that
        // item and redraws.
        if (activity.gridAdapter.selectMode) {
            activity.gridAdapter.selectItem(position);
            activity.gridAdapter.notifyDataSetChanged();
        } else {
            activity.viewMode = ViewMode.DETAIL;
            activity.setSelectedIndex(position);
            activity.refreshView();
        }
    }
}
