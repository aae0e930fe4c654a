/*
 * Result with two strings and a UserInfo object that starts non-null.
 */
package com.qihoo.yunpan.sdk.android.http.model;

public class UserCenterInfo extends GeneralInfo {
	private static final long serialVersionUID = 1L;

	public String Q = null;
	public String T = null;
	public UserInfo user = new UserInfo();
}
