package com.qihoo.explorer;

import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.util.AppUtils;

/**
 * Acts only on message 21081, (no task left), which shows the task-completed notification. All other messages are ignored.
 */
final class AccountHandler extends Handler {

    final AccountActivity activity;

    AccountHandler(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 21081:
                AppUtils.showTaskCompleted();
                break;
            default:
                break;
        }
    }
}
