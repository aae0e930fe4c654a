/*
 * Callback for the forced-update dialog's button: it deletes stale downloaded files, then starts
 * or resumes the update.
 */
package com.qihoo.explorer.update;

import com.qihoo.explorer.view.DialogCallback;

final class ForceUpdateListener implements DialogCallback {
    final UpdateChecker owner;

    ForceUpdateListener(UpdateChecker checker) {
        owner = checker;
    }

    @Override
    public final void onButtonClick() {
        owner.cleanupAndCheck();
    }
}
