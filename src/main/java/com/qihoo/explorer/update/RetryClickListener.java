/*
 * Dialog button handler that runs UpdateHelper.startUpdateCheck again when clicked, leaving the
 * dialog itself untouched.
 */
package com.qihoo.explorer.update;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
    final UpdateHelper owner;

    RetryClickListener(UpdateHelper checker) {
        owner = checker;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.startUpdateCheck();
    }
}
