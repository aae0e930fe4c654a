package com.qihoo.explorer.fragment;

import android.content.DialogInterface;

/**
 * Cancelling this dialog does nothing; cancellation of the zip itself goes through
 * ZipProgressCallback.
 */
final class ZipCancelListener implements DialogInterface.OnCancelListener {
    final BrowseDirFragment fragment;

    ZipCancelListener(BrowseDirFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
    }
}
