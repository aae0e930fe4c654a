/*
 * Confirming calls the fragment's uploadSelected; declining does nothing.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.view.ConfirmListener;

final class RefreshCallback implements ConfirmListener {
    final BrowseDirFragment fragment;

    RefreshCallback(BrowseDirFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.qihoo.explorer.view.ConfirmListener
    public final void onConfirm() {
        this.fragment.uploadSelected();
    }

    @Override // com.qihoo.explorer.view.ConfirmListener
    public final void onCancel() {
    }
}
