/*
 * Handles clicks in the navigation list: a different entry is selected, then the detail adapter
 * reloads the activity's currentDirPath and redraws.
 */
package com.qihoo.explorer;

import android.view.View;
import android.widget.AdapterView;

final class CategoryClickListener implements AdapterView.OnItemClickListener {
    final AlbumActivity activity;

    CategoryClickListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicking the entry that is already selected does nothing, so no reload happens.
        if (activity.selectedNavIndex != position) {
            activity.selectNavItem(position);
                activity.mDetailAdapter.loadPath(activity.currentDirPath);
                activity.mDetailAdapter.notifyDataSetChanged();

        }
    }
}
