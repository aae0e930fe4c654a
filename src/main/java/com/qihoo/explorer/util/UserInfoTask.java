/*
 * Runnable that asks CloudApi for the current user and hands the result to the callback on
 * whatever thread runs it; fetchUserInfo starts it on a new thread.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.account.CloudApi;
import com.qihoo.explorer.callback.UserInfoCallback;
import com.qihoo.explorer.model.UserInfo;

final class UserInfoTask implements Runnable {
	private final UserInfoCallback listener;
	
	UserInfoTask(UserInfoCallback listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		UserInfo info = CloudApi.getCurrentUser();
		listener.onUserInfo(info);
	}
}
