package com.qihoo.explorer.recycle;

import android.os.Message;

import com.qihoo.explorer.task.TaskListener;

/**
 * Called from task code. Each message is copied onto the activity's handler so the activity
 * handles it on that handler's thread.
 */
final class ActivityMessageRelay implements TaskListener
{
    final RecycleManagerActivity activity;
    ActivityMessageRelay(RecycleManagerActivity recycleManagerActivity)
    {
        activity = recycleManagerActivity;
    }

    @Override
    public final String getName()
    {
        return "RecycleManagerActivity";
    }

    @Override
    public final void onMessage(Message message)
    {
        android.os.Handler handler = activity.handler;
        int i = message.what;
        int j = message.arg1;
        int k = message.arg2;
        Object payload = message.obj;
        // A new Message is taken because one Message instance cannot be queued twice. Only what,
        // arg1, arg2 and obj are carried over.
        android.os.Message relayMessage = handler.obtainMessage(i, j, k, payload);
        relayMessage.sendToTarget();
    }
}
