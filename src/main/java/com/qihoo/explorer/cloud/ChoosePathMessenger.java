/*
 * Task listener that copies each incoming message's what, arg1, arg2 and obj into a new message on
 * the ChoosePathActivity handler, so that handler's thread processes it.
 */
package com.qihoo.explorer.cloud;

import android.os.Message;

import com.qihoo.explorer.task.TaskListener;

final class ChoosePathMessenger implements TaskListener {
	final ChoosePathActivity activity;
	
	ChoosePathMessenger(ChoosePathActivity activity) {
		this.activity = activity;
	}

	@Override
	public String getName() {
		return "ChoosePathActivity";
	}

	@Override
	public void onMessage(Message msg) {
		this.activity.handler.obtainMessage(
				msg.what, msg.arg1, msg.arg2, msg.obj)
				.sendToTarget();
	}
}
