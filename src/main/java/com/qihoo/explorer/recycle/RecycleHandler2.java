/*
 * Forwards task-listener messages onto the recycle manager activity's own handler.
 */
package com.qihoo.explorer.recycle;

import android.os.Message;

import com.qihoo.explorer.task.TaskListener;

final class RecycleHandler2 implements TaskListener {
	final RecycleManagerActivity activity;

	RecycleHandler2(RecycleManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final String getName() {
		return "RecycleManagerActivity";
	}

	@Override
	public final void onMessage(Message msg) {
		// Copies the incoming fields into a fresh message instead of resending the same Message
		// object.
		activity.handler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj)
				.sendToTarget();
	}
}
