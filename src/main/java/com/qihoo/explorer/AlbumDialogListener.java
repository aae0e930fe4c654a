/*
 * Passes the dialog's confirm action to the album screen's onDialogConfirmed; cancelling does
 * nothing.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.view.ActionListener;

final class AlbumDialogListener implements ActionListener {
    final AlbumActivity activity;

    AlbumDialogListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        activity.onDialogConfirmed();
    }

    @Override
    public final void onCancel() {
    }
}
