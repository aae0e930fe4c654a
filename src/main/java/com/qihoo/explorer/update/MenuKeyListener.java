package com.qihoo.explorer.update;

import android.content.DialogInterface;
import android.view.KeyEvent;

// Consumes the search key so it cannot act on the dialog
final class MenuKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
