/*
 * Forwards messages whose what is 20821 to HistoryActivity.handleEmptyResult, and ignores all
 * others.
 */
package com.qihoo.explorer.history;

import android.os.Handler;
import android.os.Message;

final class HistoryHandler extends Handler {
    final HistoryActivity activity;

    HistoryHandler(HistoryActivity context) {
        activity = context;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 20821:
                activity.handleEmptyResult(msg);
                break;
        }
    }
}
