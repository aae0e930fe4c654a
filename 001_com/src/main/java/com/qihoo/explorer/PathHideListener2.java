package com.qihoo.explorer;

import android.view.View;

import com.qihoo.explorer.view.PathSelectListener;

final class PathHideListener2 implements PathSelectListener {
    final AlbumActivity activity;

    PathHideListener2(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPathSelected(String path) {
        // Same as PathHideListener, but checked against the move-target rule instead of the
        // general path rule.
        if (activity.isMoveTargetAllowed(path)) {
            activity.bottomToolbar.setVisibility(View.GONE);
        }
    }
}
