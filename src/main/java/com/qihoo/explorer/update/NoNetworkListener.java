/*
 * Callback for the no-network message dialog's button; pressing it takes no further action.
 */
package com.qihoo.explorer.update;

import com.qihoo.explorer.view.DialogCallback;

final class NoNetworkListener implements DialogCallback {
    final UpdateChecker owner;

    NoNetworkListener(UpdateChecker checker) {
        owner = checker;
    }

    @Override
    public final void onButtonClick() {
    }
}
