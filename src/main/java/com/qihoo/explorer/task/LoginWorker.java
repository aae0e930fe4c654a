/*
 * Runs a two-step cloud login on its own thread: LoginApi.login checks the credentials and yields
 * a qid, then LoginHelper.loginByQid signs in with that qid. Each outcome is posted to the task's
 * handler; the do-while(false) block lets any failure break out to the final 20092 message, while
 * a cancel returns before it. On success the name and qid are saved in the SettingInfos
 * preferences and the cache directories are refreshed.
 */
package com.qihoo.explorer.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.yunpan.sdk.android.http.api.LoginApi;
import com.qihoo.yunpan.sdk.android.http.model.UserCenterInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserLoginInfo;
import com.qihoo.yunpan.sdk.android.upload.LoginHelper;

final class LoginWorker extends Thread {
	final CloudLoginTask task;
	LoginWorker(CloudLoginTask t) {
		super();
		task = t;
	}

	@Override
	public final void run() {
		do {
			UserCenterInfo userCenterInfo = new LoginApi().login(task.userName, task.password, task.captcha, task.sessionKey);
			// Cancellation is checked only after the blocking call returns, so a cancel during the
			// request still waits for it.
			if (task.isCancelled()) {
				// a cancelled login sends no completion message
				task.handler.obtainMessage(23102, -1, task.taskId).sendToTarget();
				return;
			}

			// A reply missing errno, or a success missing user or qid, is reported as 23104 with no
			// code; Integer.valueOf below assumes errno is numeric.
			if (userCenterInfo == null || userCenterInfo.errno == null || "0".equals(userCenterInfo.errno) && (userCenterInfo.user == null || userCenterInfo.user.qid == null)) {
				task.handler.obtainMessage(23104, -1, task.taskId).sendToTarget();
				break;
			}
			if (!"0".equals(userCenterInfo.errno)) {
				// The server's errno is parsed and sent as arg1 of 23103.
				task.handler.obtainMessage(23103, Integer.valueOf(userCenterInfo.errno), task.taskId).sendToTarget();
				break;
			}

			UserLoginInfo userLoginInfo = new LoginHelper().loginByQid(userCenterInfo.user.qid);
			if (task.isCancelled()) {
				task.handler.obtainMessage(23102, -1, task.taskId).sendToTarget();
				return;
			}
			if (userLoginInfo == null || userLoginInfo.errno == null) {
				task.handler.obtainMessage(23104, -1, task.taskId).sendToTarget();
				break;
			}
			if (!"0".equals(userLoginInfo.errno)) {
				task.handler.obtainMessage(23103, Integer.valueOf(userLoginInfo.errno), task.taskId).sendToTarget();
				break;
			}


			SharedPreferences preferences =  QihooApplication.getInstance().getSharedPreferences("SettingInfos", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("NAME", task.userName);
			editor.putString("QID", userCenterInfo.user.qid);
			// commit writes synchronously on this thread, so both values are stored before the
			// refresh calls and the 23101 message.
			editor.commit();
			FileUtils2.refreshCacheDirs();
			FileUtils2.notifyRefreshListeners();

			task.handler.obtainMessage(23101, -1, task.taskId).sendToTarget();
		} while (false);
		task.handler.obtainMessage(20092, -1, task.taskId).sendToTarget();
	}
}
