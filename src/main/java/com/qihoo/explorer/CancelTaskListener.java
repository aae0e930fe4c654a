/*
 * Passes the path and position captured at construction to AlbumActivity.finishCopyMove, with true
 * as the last argument, whenever the dialog it is attached to is cancelled.
 */
package com.qihoo.explorer;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final AlbumActivity activity;
    private final String path;
    private final int position;

    CancelTaskListener(AlbumActivity activity, String path, int index) {
        this.activity = activity;
        this.path = path;
        this.position = index;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finishCopyMove(path, position, true);
    }
}
