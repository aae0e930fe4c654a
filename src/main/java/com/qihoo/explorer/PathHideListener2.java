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
        // Same as PathHideListener, but the selection is moved: moveSelectionTo checks the
        // move-target rules instead of the copy rules.
        if (activity.moveSelectionTo(path)) {
            activity.toolLayout.setVisibility(View.GONE);
        }
    }
}
