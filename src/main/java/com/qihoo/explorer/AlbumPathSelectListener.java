/*
 * When a path is chosen, closes the dialog, stores the Dir tab and the path in static fields of
 * MainActivity, then finishes the album activity.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.listener.PathSelectListener;

final class AlbumPathSelectListener implements PathSelectListener {
    final AlbumActivity activity;

    AlbumPathSelectListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPathSelected(String path) {
        activity.dismissDialog();
        MainActivity.currentTab = BrowseType.Dir;
        MainActivity.pendingPath = path;
        activity.finish();
    }
}
