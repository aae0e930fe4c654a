/*
 * Fetches the reward result of a common task by id. getCommonTask builds the shared
 * Task.commonTask parameters, adds task_id and a token cookie, sends a GET to the WAPI URL, and
 * reads errno, errmsg and the optional reward_size and reward_exp from the JSON. Failures before a
 * reply is parsed return at once with their own code. A parsed errno other than "0" is given to
 * LoginRetryHelper, which can cause the whole method to run again.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.config.LoginRetryHelper;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.model.CommonTaskInfo;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class TaskApi {
	/**
	 * The first try returns commonTaskInfo on every early failure; any path that gets past it has
	 * assigned resultInfo, from the parse or as a blank object after a parse error. The second try
	 * applies the parse-error code and the retry check.
	 */
	public final CommonTaskInfo getCommonTask(final String taskId) {
		CommonTaskInfo commonTaskInfo = new CommonTaskInfo();
		CommonTaskInfo resultInfo;
		boolean parseFailed = false;

		try {
			// task_id为空
			if (taskId == null || taskId.equals("")) {
				commonTaskInfo.errno = "32";
				commonTaskInfo.errmsg = DownloadEvent.getErrorMessage(commonTaskInfo.errno);
				return commonTaskInfo;
			}
			
			// 构建参数
			new HttpHelper();
			final List<NameValuePair> params = HttpHelper.buildCommonParams("Task.commonTask");
			params.add(new BasicNameValuePair("task_id", taskId));

			// 构建url
			final URI url = HttpHelper.createUri(SdkConfig.getWapiUrl(), params);
			if (url == null) {
				commonTaskInfo.errno = "70";
				commonTaskInfo.errmsg = DownloadEvent.getErrorMessage(commonTaskInfo.errno);
				return commonTaskInfo;
			}

			// 构建cookie
			final HashMap<String, String> cookies = new HashMap<String, String>();
			// Only the token cookie is supplied; addCookie merges it with the empty map and
			// addHeaders attaches the result to the request.
			final Map<String, String> newCookies = new HashMap<String, String>();
			newCookies.put("token", SdkConfig.getLoginToken());
			final Map<String, String> mergedCookies = HttpHelper.addCookie(cookies, newCookies);

			// 执行http请求
			HttpGet httpget = new HttpGet(url);
			final HttpResult httpResult = HttpHelper.execute((HttpGet) HttpHelper.addHeaders(httpget, mergedCookies));
			if (httpResult == null) {
				commonTaskInfo.errno = "10";
				commonTaskInfo.errmsg = DownloadEvent.getErrorMessage(commonTaskInfo.errno);
				return commonTaskInfo;
			}
			// A 200 with an empty body counts as a failure and takes the else branch.
			if (httpResult.body != null && httpResult.body.length > 0 && httpResult.statusCode == 200) {
				try {
					String jsonString = new String(httpResult.body, "UTF-8");
					new BigFileHandler();
					resultInfo = new CommonTaskInfo();
					// An empty string skips parsing, leaving resultInfo with the fields of a fresh
					// CommonTaskInfo.
					if (!jsonString.equals("")) {
						JSONObject json = new JSONObject(jsonString);
						// The text is parsed twice: parseGeneralInfo supplies errno and errmsg,
						// while the JSONObject above is read for data; a missing or null reward
						// field is left unset.
						GeneralInfo generalInfo = BigFileHandler.parseGeneralInfo(jsonString);
						resultInfo.errno = generalInfo.errno;
						resultInfo.errmsg = generalInfo.errmsg;
						if (!json.isNull("data")) {
							JSONObject data = json.getJSONObject("data");
							if (data != null) {
								if (!data.isNull("reward_size")) {
									resultInfo.reward_size = data.getLong("reward_size");
								}
								if (!data.isNull("reward_exp")) {
									resultInfo.reward_exp = data.getLong("reward_exp");
								}
							}
						}
					}
				} catch (Exception e) {
					FileLogger.logThrowable(e);
					e.printStackTrace();
					resultInfo = new CommonTaskInfo();
					// The code is set later: this flag makes the second block set errno "22".
					parseFailed = true;
				}
			} else {
				// An errno already on the HTTP result takes priority over mapping the status code.
				if (httpResult.errno != null && !httpResult.errno.equals("")) {
					commonTaskInfo.errno = httpResult.errno;
					commonTaskInfo.errmsg = httpResult.errmsg;
					return commonTaskInfo;
				} else {
					commonTaskInfo.errno = ErrorContentHash.getHttpErrorCode(httpResult.statusCode);
					commonTaskInfo.errmsg = DownloadEvent.getErrorMessage(commonTaskInfo.errno);
					return commonTaskInfo;
				}
			}
		} catch (OutOfMemoryError e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			commonTaskInfo.errno = "70";
			commonTaskInfo.errmsg = DownloadEvent.getErrorMessage(commonTaskInfo.errno);
			return commonTaskInfo;
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			commonTaskInfo.errno = "70";
			commonTaskInfo.errmsg = DownloadEvent.getErrorMessage(commonTaskInfo.errno);
			return commonTaskInfo;
		}

		try {
			if (parseFailed) {
				resultInfo.errno = "22";
				resultInfo.errmsg = DownloadEvent.getErrorMessage(resultInfo.errno);
			}

			// 按错误码判断是否需要重试
			if (resultInfo.errno != null && !resultInfo.errno.equals("0")
					&& new LoginRetryHelper().handleLoginResult(resultInfo.errno)) {
				resultInfo = getCommonTask(taskId);
			}
			return resultInfo;
		} catch (OutOfMemoryError e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			resultInfo.errno = "70";
			resultInfo.errmsg = DownloadEvent.getErrorMessage(resultInfo.errno);
			return resultInfo;
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			resultInfo.errno = "70";
			resultInfo.errmsg = DownloadEvent.getErrorMessage(resultInfo.errno);
			return resultInfo;
		}
	}

}
