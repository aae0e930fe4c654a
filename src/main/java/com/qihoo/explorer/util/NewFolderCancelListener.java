/*
 * Cancel listener for the new-folder dialog; cancelling does nothing extra.
 */
package com.qihoo.explorer.util;

import android.content.DialogInterface;

final class NewFolderCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {}
}
