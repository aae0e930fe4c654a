/*
 * Loads the user's service configuration, chiefly the base addresses for download, API, query,
 * WAPI and upload traffic. getUserConfig tries a primary method and host, then falls back to a
 * second pair when the first result is missing or carries an error code it does not accept.
 * fetchConfig performs one GET with the center q and t values as cookies, parses the reply into a
 * YunpanUserConfig, and passes the outcome to UserInfoStore. Each fetchConfig call saves its
 * result, null included, so a fallback makes two saves.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.config.UserInfoStore;
import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.http.model.YunpanUserConfig;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取用户配置信息的通信类
 *
 */
public final class UserConfigFetcher {
	/**
	 * 构造方法
	 */
	public UserConfigFetcher() {
	}

	/**
	 * 获取用户配置信息，首个地址失败时改用备用地址
	 * 
	 * @return 用户配置信息，失败时可能为null
	 */
	public static YunpanUserConfig getUserConfig() {
		String method = "User.queryConfig";
		String host = "dns.storage-service.example";
		YunpanUserConfig config = fetchConfig(method, host);

		// The first result is kept only when errno is "0" or "9999". A null config, a null errno
		// or any other code leads to the second method and host, and that second result is
		// returned whatever it holds.
		if (config == null || config.errno == null || (!config.errno.equals("0") && !config.errno.equals("9999"))) {
			method = "User.getConfig";
			host = "login.storage-service.example";
			config = fetchConfig(method, host);
		}

		return config;
	}

	;

	/**
	 * 获取用户配置信息
	 * 
	 * @param method 接口方法名
	 * @param host 请求的主机
	 * @return 用户配置信息，失败时为null
	 */
	private static YunpanUserConfig fetchConfig(final String method, final String host) {
		// Stays null for blank arguments, a failed URI, an empty response or any thrown error. A
		// non-null value only means a body arrived; it may still carry an error code.
		YunpanUserConfig userConfig = null;
		try {
			if (method == null || method.equals("") || host == null || host.equals("")) {
				userConfig = null;
			} else {
				HttpHelper httpHelper = new HttpHelper();
				URI uri = HttpHelper.buildUri(host, method);
				if (uri == null) {
					userConfig = null;
				} else {
					Map<String, String> cookieMap = new HashMap<String, String>();
					Map<String, String> params = new HashMap<String, String>();
					// These calls authenticate with the center q and t values as cookies, not with
					// the login token the file operations use.
					params.put("q", SdkConfig.getCenterQ());
					params.put("t", SdkConfig.getCenterT());
					cookieMap = HttpHelper.addCookie(new HashMap<String, String>(), params);

					/*执行请求*/
					HttpGet httpGet = new HttpGet(uri);
					httpGet = (HttpGet) HttpHelper.addHeaders(httpGet, cookieMap);
					HttpResult httpResult = HttpHelper.execute(httpGet);
					/*解析请求返回结果*/
					if (httpResult != null && httpResult.body != null && httpResult.body.length > 0) {
						String jsonStr = new String(httpResult.body, "UTF-8");
						BigFileHandler responseParser = new BigFileHandler();
						userConfig = new YunpanUserConfig();
						// An empty decoded string yields a config with only its constructed
						// defaults, which getUserConfig then judges by its errno.
						if (!jsonStr.equals("")) {
							boolean isFailed = false;
							// The text is parsed twice: once here for the data fields and once by
							// parseGeneralInfo for errno and errmsg. The raw text is also kept in
							// jsonStr.
							JSONObject jsonObj = new JSONObject(jsonStr);
							GeneralInfo generalInfo = BigFileHandler.parseGeneralInfo(jsonStr);
							userConfig.errno = generalInfo.errno;
							userConfig.errmsg = generalInfo.errmsg;
							userConfig.jsonStr = jsonStr;

							// A missing or null data entry leaves only the error fields and the
							// raw text set. Each key below is read only when present, so absent
							// keys keep their defaults.
							if (!jsonObj.isNull("data")) {
								JSONObject json = jsonObj.getJSONObject("data");
								if (json == null) {
									isFailed = true;
								}
								if (!isFailed) {
									if (!json.isNull("cid")) {
										userConfig.cid = json.getString("cid");
									}
									if (!json.isNull("addr")) {
										JSONObject jsonAddr = json.getJSONObject("addr");
										// For each address group only the first array element is
										// read. Its http and https entries are copied separately,
										// so an element with only one of them leaves the other
										// unchanged.
										if (!jsonAddr.isNull("dl")) {
											JSONArray jsonD = jsonAddr.getJSONArray("dl");
											if (jsonD.length() > 0) {
												JSONObject dlAddr = jsonD.getJSONObject(0);
												if (!dlAddr.isNull("http")) {
													userConfig.dl_url.http = dlAddr.getString("http");
												}
												if (!dlAddr.isNull("https")) {
													userConfig.dl_url.https = dlAddr.getString("https");
												}
											}
										}

										if (!jsonAddr.isNull("api")) {
											JSONArray jsonAPI = jsonAddr.getJSONArray("api");
											if (jsonAPI.length() > 0) {
												JSONObject apiAddr = jsonAPI.getJSONObject(0);
												if (!apiAddr.isNull("http")) {
													userConfig.api_url.http = apiAddr.getString("http");
												}
												if (!apiAddr.isNull("https")) {
													userConfig.api_url.https = apiAddr.getString("https");
												}
											}
										}

										if (!jsonAddr.isNull("q")) {
											JSONArray jsonQ = jsonAddr.getJSONArray("q");
											if (jsonQ.length() > 0) {
												JSONObject qAddr = jsonQ.getJSONObject(0);
												if (!qAddr.isNull("http")) {
													userConfig.q_url.http = qAddr.getString("http");
												}
												if (!qAddr.isNull("https")) {
													userConfig.q_url.https = qAddr.getString("https");
												}
											}
										}

										if (!jsonAddr.isNull("wapi")) {
											JSONArray jsonwapi = jsonAddr.getJSONArray("wapi");
											if (jsonwapi.length() > 0) {
												JSONObject wapiAddr = jsonwapi.getJSONObject(0);
												if (!wapiAddr.isNull("http")) {
													userConfig.wapi_url.http = wapiAddr.getString("http");
												}
												if (!wapiAddr.isNull("https")) {
													userConfig.wapi_url.https = wapiAddr.getString("https");
												}
											}
										}
										if (!jsonAddr.isNull("up")) {
											JSONArray jsonup = jsonAddr.getJSONArray("up");
											if (jsonup.length() > 0) {
												JSONObject upAddr = jsonup.getJSONObject(0);
												if (!upAddr.isNull("http")) {
													userConfig.up_url.http = upAddr.getString("http");
												}
												if (!upAddr.isNull("https")) {
													userConfig.up_url.https = upAddr.getString("https");
												}
											}
										}
										// 有代理上传地址时,使用代理上传
										if (!json.isNull("proxy")) {
											// proxy is read from data rather than addr, but only
											// inside the addr branch, so a reply without addr
											// never applies a proxy. Non-empty proxy values
											// replace the upload addresses set just above. For
											// example, an up http of A followed by a proxy up http
											// of B leaves B.
											JSONObject proxyAddr = json.getJSONObject("proxy");
											if (!proxyAddr.isNull("up")) {
												JSONArray proxyAPI = proxyAddr.getJSONArray("up");
												if (proxyAPI.length() > 0) {
													JSONObject proxyUpAddr = proxyAPI.getJSONObject(0);
													if (!proxyUpAddr.isNull("http") && !proxyUpAddr.getString("http").equals("")) {
														userConfig.up_url.http = proxyUpAddr.getString("http");
													}
													if (!proxyUpAddr.isNull("https") && !proxyUpAddr.getString("https").equals("")) {
														userConfig.up_url.https = proxyUpAddr.getString("https");
													}
												}
											}
										}
									}
								}
							}
						}
					} else {
						userConfig = null;
					}
				}
			}
		} catch (OutOfMemoryError e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			userConfig = null;
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			userConfig = null;
		}

		// Called on every path, so a null result from a failed attempt is passed to the store as
		// well.
		UserInfoStore.saveUserConfig(userConfig);

		return userConfig;
	}
}
