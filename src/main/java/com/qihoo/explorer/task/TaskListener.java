/*
 * Named receiver of dispatched task messages. The name is the key for registering and removing it.
 */
package com.qihoo.explorer.task;

import android.os.Message;

public interface TaskListener {
	public String getName();

	public void onMessage(Message msg);
}
