/*
 * Cancel listener for a BrowseDirFragment dialog; onCancel is empty, so cancelling triggers no
 * further action.
 */
package com.qihoo.explorer.fragment;

import android.content.DialogInterface;

final class DirCancelListenerB implements DialogInterface.OnCancelListener {
    final BrowseDirFragment fragment;

    DirCancelListenerB(BrowseDirFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
    }
}
