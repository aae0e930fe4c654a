/*
 * Signs a user in by sending a signed GET for the UserIntf.login method through HttpHelper and
 * turning the reply into a UserCenterInfo. login checks the inputs and gets the URI from
 * buildLoginUri. It then gives each failure stage its own error code, with the message from
 * DownloadEvent: no URI, no HTTP result, a bad status, or a body that cannot be parsed. Whatever
 * object results is handed to UserInfoStore before it is returned.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.config.UserInfoStore;
import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.model.UserCenterInfo;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.util.DesCipher;
import com.qihoo.yunpan.sdk.android.util.FileLogger;
import com.qihoo.yunpan.sdk.android.util.Md5Hasher;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public final class LoginApi {

	/**
	 * Ordinary failures never throw: they are written into errno and errmsg, and every branch,
	 * including both catch blocks, falls through to the save at the end, so failed attempts are
	 * stored too. Empty or null credentials give errno "32" without any request.
	 */
	public static UserCenterInfo login(final String userName, final String password,
			final String ucCode, final String scCode) {
		UserCenterInfo userCenterInfo = new UserCenterInfo();

		try {
			if (userName != null && !userName.equals("") && password != null && !password.equals("")) {
				final URI url = buildLoginUri(userName, password, ucCode, scCode);
				// The inputs were already checked, so a null here means URI creation threw; error
				// 70 is reported with no network call.
				if (url == null) {
					userCenterInfo.errno = "70";
					userCenterInfo.errmsg = DownloadEvent.getErrorMessage(userCenterInfo.errno);
				} else {
					HttpGet httpget = new HttpGet(url);
					new HttpHelper();
					final HttpResult httpResult = HttpHelper.execute(httpget);
					if (httpResult == null) {
						userCenterInfo.errno = "10";
						userCenterInfo.errmsg = DownloadEvent.getErrorMessage(userCenterInfo.errno);
					} else {
						// All three conditions must hold, so a 200 with an empty body goes to the
						// status-code branch below.
						if (httpResult.body != null && httpResult.body.length > 0 && httpResult.statusCode == 200) {
							try {
								String jsonString = new String(httpResult.body, "UTF-8");
								// The parsed object replaces the pre-filled one, so errno now
								// comes from the server's JSON; Q and T are read only when it is
								// exactly "0".
								userCenterInfo = new BigFileHandler().parseUserCenter(jsonString);
								if (userCenterInfo != null && userCenterInfo.errno != null 
										&& userCenterInfo.errno.equals("0") && httpResult.headers != null) {
									// Keys are matched by exact case, upper first and then lower,
									// so either spelling fills Q and T; if both are absent, the
									// parsed value stays.
									if (httpResult.headers.containsKey("Q")) {
										userCenterInfo.Q = httpResult.headers.get("Q");
									} else if (httpResult.headers.containsKey("q")) {
										userCenterInfo.Q = httpResult.headers.get("q");
									}
									if (httpResult.headers.containsKey("T")) {
										userCenterInfo.T = httpResult.headers.get("T");
									} else if (httpResult.headers.containsKey("t")) {
										userCenterInfo.T = httpResult.headers.get("t");
									}
								}
							} catch (Exception e) {
								FileLogger.logThrowable(e);
								e.printStackTrace();
								// A decode or parse failure drops any partly filled object and
								// reports error 22.
								userCenterInfo = new UserCenterInfo();
								userCenterInfo.errno = "22";
								userCenterInfo.errmsg = DownloadEvent.getErrorMessage(userCenterInfo.errno);
							}
						} else {
							userCenterInfo.errno = ErrorContentHash.getHttpErrorCode(httpResult.statusCode);
							userCenterInfo.errmsg = DownloadEvent.getErrorMessage(userCenterInfo.errno);
						}
					}
				}
			} else {
				userCenterInfo.errno = "32";
				userCenterInfo.errmsg = DownloadEvent.getErrorMessage(userCenterInfo.errno);
			}
		} catch (OutOfMemoryError e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			userCenterInfo.errno = "70";
			userCenterInfo.errmsg = DownloadEvent.getErrorMessage(userCenterInfo.errno);
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			userCenterInfo.errno = "70";
			userCenterInfo.errmsg = DownloadEvent.getErrorMessage(userCenterInfo.errno);
		}
		UserInfoStore.saveUserCenterInfo(userCenterInfo);
		return userCenterInfo;
	}

	/**
	 * Returns null on empty credentials or when URI creation throws.
	 */
	private static URI buildLoginUri(final String userName, final String password,
			final String ucCode, final String scCode) {
		if (userName != null && !userName.equals("") && password != null && !password.equals("")) {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair("method", "UserIntf.login"));
			// uc and sc are sent only as a pair; if either is null or empty, both are left out.
			if (ucCode != null && !ucCode.equals("") && scCode != null && !scCode.equals("")) {
				formparams.add(new BasicNameValuePair("uc", ucCode));
				formparams.add(new BasicNameValuePair("sc", scCode));
			}
			formparams.add(new BasicNameValuePair("des", "1"));
			formparams.add(new BasicNameValuePair("is_keep_alive", SdkConfig.buildFlag));
			formparams.add(new BasicNameValuePair("from", SdkConfig.productName));
			formparams.add(new BasicNameValuePair("fields", "qid"));
			formparams.add(new BasicNameValuePair("v", SdkConfig.getAppVersionName()));
			final DesCipher desCipher = new DesCipher();
			// For user "alice" the plaintext is "username=alice&password=" followed by the MD5 of
			// the password; only the DesCipher output is sent, as param.
			String param = desCipher.encrypt("username=" + userName + "&password=" + Md5Hasher.md5(password));
			formparams.add(new BasicNameValuePair("param", param));
			formparams.add(new BasicNameValuePair("format", "json"));
			// The signature covers the list as built so far, so it must stay the last pair added;
			// a field added after this line would fall outside the signed set.
			formparams.add(new BasicNameValuePair("sig", HttpHelper.sign(formparams, SdkConfig.buildHash)));

			try {
				// Port -1 keeps the port out of the URI so the scheme default applies; the pairs
				// are URL-encoded as UTF-8 into the query.
				return URIUtils.createURI("http", "passport.example", -1, "/intf.php",
						URLEncodedUtils.format(formparams, "UTF-8"), null);
			} catch (Exception e) {
				FileLogger.logThrowable(e);
				e.printStackTrace();
			}
		}
		return null;
	}

}
