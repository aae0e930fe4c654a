/*
 * Receives fetched account info for SettingActivity. A non-null result is written to
 * AccountPreferences as six key/value pairs and then passed to the UI through UserInfoUiUpdater;
 * null is ignored.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.config.AccountPreferences;
import com.qihoo.explorer.model.Array;
import com.qihoo.explorer.model.UserInfo;

final class UserInfoCallback implements com.qihoo.explorer.callback.UserInfoCallback {
	final SettingActivity activity;

	UserInfoCallback(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUserInfo(UserInfo info) {
		if (info != null) {
			if (info != null) {
				Array array = new Array(
						new String[] { "user_qid", info.qid },
						new String[] { "user_img_url", info.imgUrl },
						new String[] { "user_username", info.username },
						new String[] { "user_level", String.valueOf(info.level) },
						new String[] { "user_total_size", String.valueOf(info.totalSize) },
						new String[] { "user_used_size", String.valueOf(info.usedSize) }
				);
				AccountPreferences.getInstance().putAll(array);
			}
			// The preferences are saved first on the calling thread; runOnUiThread then runs the
			// screen update on the UI thread, at once if already there.
			activity.runOnUiThread(new UserInfoUiUpdater(this, info));
		}
	}
}
