package com.qihoo.yunpan.sdk.android.model;

/**
 * Callbacks the SDK uses to report changes in a user's login Token.
 */
public interface IYunpanInterface {
	
	/**
	 * 当前用户的Token已经失效，对应的用户数据需要同步删除
	 * @param user_id 用户QID
	 */
	void onUserCookieInvalid(String user_id);
	
	/**
	 * 返回最新的用户登录Token
	 * @param user_id 用户QID
	 * @param token 对应的用户Token
	 */
	void onNewUserToken(String user_id, String token);
}
