/*
 * Registers a cloud account on its own thread and then signs in with the returned qid through
 * LoginHelper.loginByQid, in the same shape as LoginWorker. The invite and verification codes are
 * set on the RegisterApi before register is called. Failures break out of the do-while(false) to
 * the final 20092 message, cancels return before it, and a full success stores the name and qid in
 * SettingInfos and refreshes the cache directories.
 */
package com.qihoo.explorer.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.yunpan.sdk.android.http.api.RegisterApi;
import com.qihoo.yunpan.sdk.android.http.model.UserCenterInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserLoginInfo;
import com.qihoo.yunpan.sdk.android.upload.LoginHelper;

final class RegisterWorker extends Thread {
	final CloudRegisterTask task;
	RegisterWorker(CloudRegisterTask t) {
		super();
		task = t;
	}

	@Override
	public final void run() {
		do {
			RegisterApi regApi = new RegisterApi();
			regApi.setScCode(task.inviteCode);
			regApi.setUcCode(task.verifyCode);

			UserCenterInfo userCenterInfo = regApi.register(task.userName, task.password);
			if (task.isCancelled()) {
				// a cancelled registration sends no completion message
				task.handler.obtainMessage(23202, -1, task.taskId).sendToTarget();
				return;
			}

			// Malformed replies reuse 23104, the same message LoginWorker sends, while server
			// errors use 23203 with errno parsed as an integer, which needs a numeric errno.
			if (userCenterInfo == null || userCenterInfo.errno == null || "0".equals(userCenterInfo.errno) && (userCenterInfo.user == null || userCenterInfo.user.qid == null)) {
				task.handler.obtainMessage(23104, -1, task.taskId).sendToTarget();
				break;
			}
			if (!"0".equals(userCenterInfo.errno)) {
				task.handler.obtainMessage(23203, Integer.valueOf(userCenterInfo.errno), task.taskId).sendToTarget();
				break;
			}

			UserLoginInfo userLoginInfo = new LoginHelper().loginByQid(userCenterInfo.user.qid);
			// This second check covers a cancel that arrives during the qid login.
			if (task.isCancelled()) {
				task.handler.obtainMessage(23202, -1, task.taskId).sendToTarget();
				return;
			}
			if (userLoginInfo == null || userLoginInfo.errno == null) {
				task.handler.obtainMessage(23104, -1, task.taskId).sendToTarget();
				break;
			}
			if (!"0".equals(userLoginInfo.errno)) {
				task.handler.obtainMessage(23203, Integer.valueOf(userLoginInfo.errno), task.taskId).sendToTarget();
				break;
			}

			SharedPreferences preferences =  QihooApplication.getInstance().getSharedPreferences("SettingInfos", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("NAME", task.userName);
			editor.putString("QID", userCenterInfo.user.qid);
			editor.commit();
			FileUtils2.refreshCacheDirs();
			FileUtils2.notifyRefreshListeners();

			// Sent only after the preferences are committed and the listeners notified.
			task.handler.obtainMessage(23201, -1, task.taskId).sendToTarget();
		} while (false);
		task.handler.obtainMessage(20092, -1, task.taskId).sendToTarget();
	}
}
