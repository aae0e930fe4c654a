/*
 * Timer task that toggles the soft keyboard through the input method service when it fires. Show
 * flags are 0, and HIDE_NOT_ALWAYS is passed as the hide flag.
 */
package com.qihoo.explorer.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

final class SoftInputToggleTask extends TimerTask {
    private final Context context;

    SoftInputToggleTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
