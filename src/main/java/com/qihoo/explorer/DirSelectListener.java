/*
 * On a chosen path, leaves edit mode, stores the Dir tab and that path in MainActivity's static
 * fields, then finishes this activity.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.callback.PathCallback;

final class DirSelectListener implements PathCallback {
    final AlbumActivity activity;

    DirSelectListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPath(String path) {
        activity.exitEditMode();
        MainActivity.currentTab = NavigationMode.Dir;
        MainActivity.pendingPath = path;
        activity.finish();
    }
}
