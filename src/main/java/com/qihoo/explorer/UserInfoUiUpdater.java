package com.qihoo.explorer;

import com.qihoo.explorer.model.UserInfo;

/**
 * Carries freshly fetched user info back onto the UI thread for the settings screen; the avatar
 * is downloaded again (refresh).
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
		callback.activity.updateUserInfo(info, true);
	}
}
