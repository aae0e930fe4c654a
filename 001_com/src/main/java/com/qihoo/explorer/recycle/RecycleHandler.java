package com.qihoo.explorer.recycle;

import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.util.AppUtils;

// UI事件处理机制
final class RecycleHandler extends Handler {
    /**
     * Every message is dispatched on the looper thread this handler was created with. Each what
     * code maps to one activity callback; codes not listed fall to default and are dropped.
     */
    final RecycleManagerActivity activity;

    RecycleHandler(RecycleManagerActivity recycleManagerActivity) {
        activity = recycleManagerActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
        default:
            break;

        case 20802:
            RecycleManagerActivity.access$1500(activity, message);
            break;

        // This code only shows a notice and does not touch the activity.
        case 21081:
            AppUtils.showTaskCompleted();
            break;

        case 20811:
            RecycleManagerActivity.access$2100(activity, message);
            break;

        case 20812:
            RecycleManagerActivity.access$2200(activity, message);
            break;

        case 20813:
            RecycleManagerActivity.access$2300(activity, message);
            break;

        case 20803:
            RecycleManagerActivity.access$1900(activity, message);
            break;

        case 20821:
            RecycleManagerActivity.access$2400(activity, message);
            break;

        case 20801:
            RecycleManagerActivity.access$1200(activity, message);
            break;
        }
    }
}
