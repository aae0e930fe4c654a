package com.qihoo.explorer;

import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.util.DateUtils;

/**
 * Acts only on message 21081, which refreshes the DateUtils times. All other messages are ignored.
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
                DateUtils.refreshTimes();
                break;
            default:
                break;
        }
    }
}
