/*
 * Runs on its own thread and routes each relayed task message by its what code to the matching
 * RecycleManagerActivity update or completion method, or to AppUtils.showTaskCompleted. Codes with
 * no case are ignored.
 */
package com.qihoo.explorer.recycle;

import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.util.AppUtils;

// UI事件处理机制
final class RecycleHandler extends Handler {
    final RecycleManagerActivity activity;

    RecycleHandler(RecycleManagerActivity recycleManagerActivity) {
        activity = recycleManagerActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        // The default label listed first does not affect matching; any code without a case just
        // breaks.
        switch (message.what) {
        default:
            break;

        case 20802:
            activity.updateDeleteMessage(message);
            break;

        case 21081:
            AppUtils.showTaskCompleted();
            break;

        case 20811:
            activity.updateRestoreProgress(message);
            break;

        case 20812:
            activity.updateRestoreMessage(message);
            break;

        case 20813:
            activity.handleRestoreDone(message);
            break;

        case 20803:
            activity.handleDeleteDone(message);
            break;

        case 20821:
            activity.handleEmptyDone(message);
            break;

        case 20801:
            activity.updateDeleteProgress(message);
            break;
        }
    }
}
