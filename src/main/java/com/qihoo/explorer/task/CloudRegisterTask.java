/*
 * Carries the user name, password, verification code and invite code for a cloud account
 * registration, rejects a missing name or password in execute, and otherwise runs a RegisterWorker
 * thread.
 */
package com.qihoo.explorer.task;

import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;

public final class CloudRegisterTask extends FileBaseTask {
	public static final String TASK_NAME = "CloudRegTask";

	String userName;
	String password;
	String verifyCode;
	String inviteCode;

	public CloudRegisterTask(String username, String password, String verify, String invite) {
		userName = username;
		this.password = password;
		verifyCode = verify;
		inviteCode = invite;
		taskName = QihooApplication.getAppContext().getString(R.string.task_name_register);
	}

	@Override
	public final void execute() {
		// Only name and password are checked; empty verify or invite codes still reach the
		// register request.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			handler.obtainMessage(20092, -1, taskId).sendToTarget();
			return;
		}
		worker = new RegisterWorker(this);
		worker.start();
	}

	@Override
	public final void cancel() {
		interruptWorker();
	}

	@Override
	public final void release() {
	}
}
