/*
 * Cancel listener for the new-node chooser; cancelling does nothing extra.
 */
package com.qihoo.explorer.util;

import android.content.DialogInterface;

final class NewNodeCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {}
}
