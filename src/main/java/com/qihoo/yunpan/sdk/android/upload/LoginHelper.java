/*
 * Signs a user in from stored credentials. It checks the stored user-center record for the qid,
 * fetches the user configuration and logs in. If login returns 2014, it activates and logs in
 * again. Null comes back when the qid is empty, the stored record does not match or the config
 * request fails.
 */
package com.qihoo.yunpan.sdk.android.upload;

import com.qihoo.yunpan.sdk.android.config.UserInfoStore;
import com.qihoo.yunpan.sdk.android.http.api.ActiveRequest;
import com.qihoo.yunpan.sdk.android.http.api.UserConfigFetcher;
import com.qihoo.yunpan.sdk.android.http.api.UserLogin;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserCenterInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserLoginInfo;
import com.qihoo.yunpan.sdk.android.http.model.YunpanUserConfig;

public final class LoginHelper {
	
	public static UserLoginInfo loginByQid(String qid) {
		UserLoginInfo result = null;
		
		if (qid == null || qid.equals("")) {
			return result;
		}
		
		// The stored record must report errno "0" and carry the same qid, or null is returned
		// before any request.
		UserCenterInfo userInfo = UserInfoStore.loadUserCenterInfo(qid);
		if (userInfo == null || userInfo.errno == null || !userInfo.errno.equals("0") || userInfo.user == null || userInfo.user.qid == null || !userInfo.user.qid.equals(qid)) {
			return result;
		} 
		
		UserConfigFetcher fetcher = new UserConfigFetcher();
		YunpanUserConfig yunConfig = fetcher.getUserConfig();
		if (yunConfig != null && yunConfig.errno != null && yunConfig.errno.equals("0")) 
		{
			UserLogin login = new UserLogin();
			result = UserLogin.login();//静态引用类方法
			
			if (result != null && result.errno != null) { 
				if (result.errno.equals("2014")) {//用户未开通360云盘服务
					ActiveRequest activeRequest = new ActiveRequest();
					GeneralInfo activeInfo = activeRequest.activate();
					
					// A failed activation is reported through the login result. Its own errno and
					// errmsg are copied when both are set; otherwise the code is 70 if either is
					// missing, or 10 if there was no response.
					if (activeInfo != null) {
						if (activeInfo.errno != null && activeInfo.errmsg != null) {
							if (activeInfo.errno.equals("0")) {//开通服务成功
								login = new UserLogin();
								result = login.login();
							} else {
								result.errno = activeInfo.errno;
								result.errmsg = activeInfo.errmsg; 
							}
						} else {
							result.errno = "70";//server error
							result.errmsg = DownloadEvent.getErrorMessage(result.errno);
						}
					} else {
						result.errno = "10";//network error
						result.errmsg = DownloadEvent.getErrorMessage(result.errno);
					}
				}
			} 
		} 
		
		return result;
	}
	
	/**
	 * Stores qid, with sign as Q and tim as T, as a user-center record with errno "0", then logs
	 * in from it. Any empty argument or a failed save returns null.
	 */
	private static UserLoginInfo saveLoginInfo(String qid, String sign, String tim) {
		UserLoginInfo result = null;
		
		if (qid == null || qid.equals("") ||
			sign == null || sign.equals("") ||
			tim == null || tim.equals("")) {
			return result;
		}
		
		UserCenterInfo userInfo = new UserCenterInfo();
		userInfo.errno = "0";
		userInfo.Q = sign;
		userInfo.T = tim;
		if (userInfo.user == null) {
			userInfo.user = new UserInfo();
		}
		userInfo.user.qid = qid;
		
		if (UserInfoStore.saveUserCenterInfo(userInfo)) {
			result = new LoginHelper().loginByQid(qid);
		} else {
			userInfo.errno = "";
		}
		
		return result; 
	}
}
