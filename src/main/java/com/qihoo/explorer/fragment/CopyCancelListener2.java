/*
 * Cancelling the conflict list dialog ends the paste into path through onListDialogFinished with
 * the cancel flag true, unlike the finishing calls in BatchConflictCallback, which pass false.
 */
package com.qihoo.explorer.fragment;

import android.content.DialogInterface;

final class CopyCancelListener2 implements DialogInterface.OnCancelListener {
    private final PasteMode operation;
    private final String path;
    final BrowseDirFragment fragment;

    CopyCancelListener2(BrowseDirFragment fragment, String path, PasteMode operation) {
        this.fragment = fragment;
        this.path = path;
        this.operation = operation;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.fragment.onListDialogFinished(this.path, this.operation, true);
    }
}
