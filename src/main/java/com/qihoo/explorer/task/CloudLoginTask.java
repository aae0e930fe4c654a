/*
 * Holds the login credentials and runs a LoginWorker with them; a missing user name or password
 * posts only 20092 and starts no worker.
 */
package com.qihoo.explorer.task;

import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;

public final class CloudLoginTask extends FileBaseTask {

	public final static String taskTag = "CloudLoginTask";

	String userName = null;
	String password = null;
	/**
	 * execute does not check captcha and sessionKey, so either may be empty when the worker
	 * starts.
	 */
	String captcha = null;
	String sessionKey = null;

	public CloudLoginTask(String userName, String password, String captcha, String sessionKey) {
		this.userName = userName;
		this.password = password;
		this.captcha = captcha;
		this.sessionKey = sessionKey;

		taskName = QihooApplication.getAppContext().getString(R.string.task_name_login);
	}

	@Override
	public final void execute() {
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			handler.obtainMessage(20092, -1, taskId).sendToTarget();
		} else {
			worker = new LoginWorker(this);
			worker.start();
		}
	}

	@Override
	public final void cancel() {
		interruptWorker();
	}

	@Override
	public final void release() {

	}

}
