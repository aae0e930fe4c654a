package com.qihoo.explorer;

import com.qihoo.explorer.model.UserInfo;

/**
 * Carries user info back onto the UI thread for the settings screen.
 */
final class UserInfoUiUpdater implements Runnable {
	final UserInfoCallback callback;
	private final UserInfo info;

	UserInfoUiUpdater(UserInfoCallback callback, UserInfo info) {
		this.callback = callback;
		this.info = info;
	}

	@Override
	public final void run() {
		callback.activity.updateUserInfo(info);
	}
}
