/*
 * Dismiss listener for a BrowseDirFragment dialog; onDismiss is empty, so dismissing triggers no
 * further action.
 */
package com.qihoo.explorer.fragment;

import android.content.DialogInterface;

final class DirDismissListener implements DialogInterface.OnDismissListener {
    final BrowseDirFragment fragment;

    DirDismissListener(BrowseDirFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
    }
}
