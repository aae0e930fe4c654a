package com.qihoo.explorer;

import android.view.View;

final class PathHideListener implements com.qihoo.explorer.view.PathSelectListener {
    final AlbumActivity activity;

    PathHideListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPathSelected(String path) {
        // The toolbar is hidden only when the activity accepts the chosen path; for any other path
        // it stays as it is.
        if (activity.isPathAllowed(path)) {
            activity.bottomToolbar.setVisibility(View.GONE);
        }
    }
}
