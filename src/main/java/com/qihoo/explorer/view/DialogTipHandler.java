/*
 * Handles message 1 from SeekBarDialog by writing the dialog's current value, progress plus the
 * minimum, into its tip view through its tip format.
 */
package com.qihoo.explorer.view;

import android.os.Handler;
import android.os.Message;

final class DialogTipHandler extends Handler {

    final SeekBarDialog dialog;

    DialogTipHandler(SeekBarDialog dialog) {
        this.dialog= dialog;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            dialog.tipView.setText(String.format(dialog.tipFormat, dialog.progress + dialog.minValue));
            break;
        }
    }
}
