/*
 * Asks the server to create a share link for a list of file paths by posting them to the WAPI
 * method Link.createFile, and returns a LinkCreateFileData that carries either the parsed link
 * details or an error code. Credentials are read from SdkConfig and attached through
 * HttpHelper.addCookie, and the paths are sent as one hand-built multipart form field. Every
 * failure is reported through errno and errmsg rather than thrown. Any non-"0" errno is offered to
 * LoginRetryHelper, and if that returns true the whole request is repeated.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.http.model.LinkCreateFileData;
import com.qihoo.yunpan.sdk.android.config.LoginRetryHelper;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.util.CommonUtil;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Stateless, so one instance can serve any number of createLink calls.
 */
public final class LinkCreator {
	
	/**
	 * 创建分享连接
	 * @param  fileIds 要分享的文件路径
	 * @return 生成的分享链接信息
	 */
	public final LinkCreateFileData createLink(List<String> fileIds) {
		// This object is returned directly by every early-exit branch, so the caller always gets a
		// non-null result with errmsg resolved from errno by DownloadEvent.getErrorMessage.
		LinkCreateFileData linkCreateInfo = new LinkCreateFileData();
		try{
			// A null or empty list is rejected with code 32 before any network work.
			if (fileIds == null || fileIds.isEmpty()) {
				linkCreateInfo.errno = "32";
				linkCreateInfo.errmsg = DownloadEvent.getErrorMessage(linkCreateInfo.errno);
				return linkCreateInfo;
			}
			HttpHelper httpHelper = new HttpHelper();
			// Builds the endpoint from the WAPI base URL, not the plain API URL the sync
			// requesters use; a null URI ends the call with code 70.
			URI uri = httpHelper.buildUri(SdkConfig.getWapiUrl(), "Link.createFile");
			if (uri == null) {
				linkCreateInfo.errno = "70";
				linkCreateInfo.errmsg = DownloadEvent.getErrorMessage(linkCreateInfo.errno);
				return linkCreateInfo;
			}
			// The login token and the q and t values are put into the header map by
			// HttpHelper.addCookie, so they travel in headers rather than in the body.
			Map<String, String> cookieMap = new HashMap<String, String>();
			cookieMap.put("token", SdkConfig.getLoginToken());
			cookieMap.put("q", SdkConfig.getCenterQ());
			cookieMap.put("t", SdkConfig.getCenterT());
			
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap = HttpHelper.addCookie(headerMap, cookieMap);
			
			HttpPost httpPost = new HttpPost(uri);
			httpPost = (HttpPost) HttpHelper.addHeaders(httpPost, headerMap);
			// The boundary declared here must match, byte for byte, the delimiter lines written
			// into the body below, or the server cannot split the form.
			httpPost.setHeader("Content-Type", "multipart/form-data; boundary="+"_cjSjS9WpNLe9rkIqB_wReSk-ufnpX2v");
			
			// The body holds exactly one part named "name". For ["/a.txt", "/b.txt"] its value
			// line is "/a.txt|/b.txt", followed by the closing delimiter with its trailing "--".
			StringBuffer strBuffer = new StringBuffer("");
			strBuffer.append("--_cjSjS9WpNLe9rkIqB_wReSk-ufnpX2v\r\n");
			strBuffer.append("Content-Disposition: form-data; name=\"name\"\r\n\r\n");
			strBuffer.append(CommonUtil.joinNonEmpty(fileIds, "|")+"\r\n");
			strBuffer.append("--_cjSjS9WpNLe9rkIqB_wReSk-ufnpX2v--\r\n");
			// Encoding the entity as UTF-8 keeps non-ASCII path characters intact.
			httpPost.setEntity(new StringEntity(strBuffer.toString(), "UTF-8"));
			
			HttpResult httpResult = HttpHelper.execute(httpPost);
			// A null result from HttpHelper.execute maps to code 10.
			if (httpResult == null) {
				linkCreateInfo.errno = "10";
				linkCreateInfo.errmsg = DownloadEvent.getErrorMessage(linkCreateInfo.errno);
				return linkCreateInfo;
			}
			// An empty body or a non-200 status prefers the errno HttpHelper already recorded;
			// only when that is blank is a code derived from the status through ErrorContentHash.
			if (httpResult.body == null || httpResult.body.length <= 0 || httpResult.statusCode != 200) {
				if (httpResult.errno == null || httpResult.errno.equals("")) {
					linkCreateInfo.errno = ErrorContentHash.getHttpErrorCode(httpResult.statusCode);
					linkCreateInfo.errmsg = DownloadEvent.getErrorMessage(linkCreateInfo.errno);
				} else {
					linkCreateInfo.errno = httpResult.errno;
					linkCreateInfo.errmsg = httpResult.errmsg;
				}
				return linkCreateInfo;
			}
			try {
				String responseStr = new String(httpResult.body, "UTF-8");
				BigFileHandler parser = new BigFileHandler();
				LinkCreateFileData parsedInfo = new LinkCreateFileData();
				if (!responseStr.equals("")) {
					JSONObject responseJson = new JSONObject(responseStr);
					// The body is parsed twice: parseGeneralInfo supplies errno and errmsg, and
					// the JSONObject supplies the data fields.
					GeneralInfo generalInfo = parser.parseGeneralInfo(responseStr);
					parsedInfo.errno = generalInfo.errno;
					parsedInfo.errmsg = generalInfo.errmsg;
					// isNull is true for both a missing key and a JSON null, so absent fields keep
					// whatever LinkCreateFileData sets by default. A value of the wrong type makes
					// getInt or getString throw, which lands in the catch below as code 22.
					if (!responseJson.isNull("data")) {
						JSONObject dataJson = responseJson.getJSONObject("data");
						if (dataJson != null) {
							if (!dataJson.isNull("type")) {
								parsedInfo.data.type = dataJson.getInt("type");
							}
							if (!dataJson.isNull("node_count")) {
								parsedInfo.data.node_count = dataJson.getInt("node_count");
							}
							if (!dataJson.isNull("visit_count")) {
								parsedInfo.data.visit_count = dataJson.getInt("visit_count");
							}
							if (!dataJson.isNull("download_count")) {
								parsedInfo.data.download_count = dataJson.getInt("download_count");
							}
							if (!dataJson.isNull("save_count")) {
								parsedInfo.data.save_count = dataJson.getInt("save_count");
							}
							if (!dataJson.isNull("status")) {
								parsedInfo.data.status = dataJson.getInt("status");
							}
							if (!dataJson.isNull("sid")) {
								parsedInfo.data.sid = dataJson.getString("sid");
							}
							if (!dataJson.isNull("qid")) {
								parsedInfo.data.qid = dataJson.getString("qid");
							}
							if (!dataJson.isNull("shorturl")) {
								parsedInfo.data.shorturl = dataJson.getString("shorturl");
							}
							if (!dataJson.isNull("first_nid")) {
								parsedInfo.data.first_nid = dataJson.getString("first_nid");
							}
							if (!dataJson.isNull("first_scid")) {
								parsedInfo.data.first_scid = dataJson.getString("first_scid");
							}
							if (!dataJson.isNull("nids_md5")) {
								parsedInfo.data.nids_md5 = dataJson.getString("nids_md5");
							}
							if (!dataJson.isNull("password")) {
								parsedInfo.data.password = dataJson.getString("password");
							}
							if (!dataJson.isNull("deadline")) {
								parsedInfo.data.deadline = dataJson.getString("deadline");
							}
							if (!dataJson.isNull("create_time")) {
								parsedInfo.data.create_time = dataJson.getString("create_time");
							}
							if (!dataJson.isNull("url")) {
								parsedInfo.data.url = dataJson.getString("url");
							}
							if (!dataJson.isNull("basename")) {
								parsedInfo.data.basename = dataJson.getString("basename");
							}
							if (!dataJson.isNull("name")) {
								parsedInfo.data.name = dataJson.getString("name");
							}
						}
					}
				}
				// The parsed object replaces the result only after all fields are copied, so a
				// parse failure never returns a half-filled record.
				linkCreateInfo = parsedInfo;
			} catch (Exception e) {
				FileLogger.logThrowable(e);
				e.printStackTrace();
				linkCreateInfo = new LinkCreateFileData();
				linkCreateInfo.errno = "22";
				linkCreateInfo.errmsg = DownloadEvent.getErrorMessage(linkCreateInfo.errno);
			}
			// The retry calls createLink again with the same paths, and that call's result,
			// including its own retries, replaces this one.
			if (linkCreateInfo.errno != null && !linkCreateInfo.errno.equals("0")) {
				if (new LoginRetryHelper().handleLoginResult(linkCreateInfo.errno)) {
					linkCreateInfo = createLink(fileIds);
				}
			}
			return linkCreateInfo;
		} catch (OutOfMemoryError e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			linkCreateInfo.errno = "70";
			linkCreateInfo.errmsg = DownloadEvent.getErrorMessage(linkCreateInfo.errno);
			return linkCreateInfo;
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			linkCreateInfo.errno = "70";
			linkCreateInfo.errmsg = DownloadEvent.getErrorMessage(linkCreateInfo.errno);
			return linkCreateInfo;
		}
	}
}
