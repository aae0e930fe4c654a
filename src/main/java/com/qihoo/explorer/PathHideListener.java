package com.qihoo.explorer;

import android.view.View;

final class PathHideListener implements com.qihoo.explorer.view.PathSelectListener {
    final AlbumActivity activity;

    PathHideListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPathSelected(String path) {
        // The toolbar is hidden only when copyToTarget accepts the chosen path and starts the
        // copy; for any other path it stays as it is.
        if (activity.copyToTarget(path)) {
            activity.toolLayout.setVisibility(View.GONE);
        }
    }
}
