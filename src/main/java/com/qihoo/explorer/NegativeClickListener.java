/*
 * Closes a confirmation dialog when its negative button is pressed, and keeps the ConfirmAction it
 * was created with.
 */
package com.qihoo.explorer;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {
    private final ConfirmAction action;

    NegativeClickListener(ConfirmAction action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ConfirmAction confirmAction = this.action;
    }
}
