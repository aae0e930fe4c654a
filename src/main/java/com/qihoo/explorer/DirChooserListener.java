/*
 * When a directory is picked, stores it in MainActivity's static fields as the pending path with
 * the directory tab selected, then closes the album screen.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.PathSelectListener;

final class DirChooserListener implements PathSelectListener {
    final AlbumActivity activity;

    DirChooserListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPathSelected(String s) {
        MainActivity.currentTab = NavigationMode.Dir;
        MainActivity.pendingPath = s;
        activity.finish();
    }
}
