/*
 * Cancel listener for the new-file dialog; cancelling does nothing extra.
 */
package com.qihoo.explorer.util;

import android.content.DialogInterface;

final class NewFileCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {}
}
