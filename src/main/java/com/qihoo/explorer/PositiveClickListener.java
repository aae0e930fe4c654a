/*
 * Closes a confirmation dialog when its positive button is pressed, then runs the action's confirm
 * step.
 */
package com.qihoo.explorer;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {
    private final ConfirmAction action;

    PositiveClickListener(ConfirmAction action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dismissal comes first, so confirm runs with the dialog already closed.
        dialog.dismiss();
        action.confirm();
    }
}
