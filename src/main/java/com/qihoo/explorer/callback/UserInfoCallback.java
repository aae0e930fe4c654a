/*
 * Callback that delivers a user information object.
 */
package com.qihoo.explorer.callback;

import com.qihoo.explorer.model.UserInfo;

public interface UserInfoCallback {
	void onUserInfo(UserInfo userInfo);
}
