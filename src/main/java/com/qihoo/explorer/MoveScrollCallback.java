/*
 * Drives a drag over the album grid. onStart records the time and first visible position in the
 * detail adapter. onProgress loads visible images when the adapter judges the movement fast.
 * onProgressRange highlights the navigation entry under the range, and onFinish pauses the
 * thumbnail loader. onError resolves the drop target, then either warns or asks through
 * MoveTargetCallback.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.callback.ProgressListener;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.view.ConfirmDialog;

final class MoveScrollCallback implements ProgressListener {
    final AlbumActivity activity;

    MoveScrollCallback(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStart() {
        // These two values are the baseline that isScrollingFast compares later deltas against.
        activity.mDetailAdapter.lastScrollTime = System.currentTimeMillis();
        activity.mDetailAdapter.lastFirstVisible = activity.mDetailGridView.getFirstVisiblePosition();
    }

    @Override
    public final void onProgress(int delta) {
        // Images load only when the adapter reports fast movement, not on every step.
        if (activity.mDetailAdapter.isScrollingFast(delta)) {
            activity.mDetailAdapter.loadVisibleImages();
        }
    }

    @Override
    public final void onProgressRange(int startPos, int endPos) {
        activity.mNavAdapter.selectAt(startPos, endPos);
    }

    @Override
    public final void onFinish() {
        // Thumbnail loading stays paused after the drag ends until something resumes it.
        activity.mDetailAdapter.thumbLoader.pause();
    }

    // Dropped on an album: ask before moving the selected files there
    @Override
    public final void onError(int startPos, int endPos) {
        int position = activity.mNavAdapter.selectAt(startPos, endPos);
        // A negative index means the range matched no album.
        if (position < 0) {
            AndroidUtils.showToast(activity, R.string.tip_cant_move_to_invalid_album);
        } else if (position == activity.selectedNavIndex) {
            AndroidUtils.showToast(activity, R.string.tip_cant_move_to_source_album);
        } else {
            // The dialog only asks; MoveTargetCallback does the move on confirm and resets the
            // drag state on cancel.
            new ConfirmDialog(activity,
                    new MoveTargetCallback(this, position))
                    .setTitle(activity.getString(R.string.move))
                    .setMessage(activity.getString(R.string.is_move))
                    .show();
        }
    }
}
