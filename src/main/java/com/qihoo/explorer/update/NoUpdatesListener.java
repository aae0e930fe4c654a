/*
 * Callback for the no-updates message dialog's button; pressing it takes no further action.
 */
package com.qihoo.explorer.update;

import com.qihoo.explorer.view.DialogCallback;

final class NoUpdatesListener implements DialogCallback {
    final UpdateChecker owner;

    NoUpdatesListener(UpdateChecker checker) {
        owner = checker;
    }

    @Override
    public final void onButtonClick() {
    }
}
