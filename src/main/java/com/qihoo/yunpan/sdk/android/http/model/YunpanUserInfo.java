/*
 * Groups three answers about one user in one serializable object; each part starts null until
 * assigned.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

public class YunpanUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public UserCenterInfo center = null;
	public UserLoginInfo loginInfo = null;
	public YunpanUserConfig config = null;
}
