/*
 * Task listener named SettingActivity that copies each task message's what, arg1, arg2 and obj
 * into a new message on the settings handler, where SettingHandler reacts on the handler's thread.
 */
package com.qihoo.explorer;

import android.os.Message;

import com.qihoo.explorer.task.TaskListener;

final class SettingMessageRelay implements TaskListener {
    final SettingActivity activity;

    SettingMessageRelay(SettingActivity settingactivity) {
        activity = settingactivity;
    }

    @Override
    public final String getName() {
        return "SettingActivity";
    }

    @Override
    public final void onMessage(Message message) {
        activity.handler.obtainMessage(message.what, message.arg1, message.arg2, message.obj).sendToTarget();
    }
}
