/*
 * Dialog button handler that only cancels the clicked dialog, which also fires any cancel listener
 * set on it.
 */
package com.qihoo.explorer.update;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final UpdateHelper owner;

    CancelClickListener(UpdateHelper checker) {
        owner = checker;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
