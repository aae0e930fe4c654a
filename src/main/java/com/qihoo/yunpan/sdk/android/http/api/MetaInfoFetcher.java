/*
 * Fetches the metadata and block list of one cloud file from its download host and returns them as
 * a DownloadGetMetaInfo. The request carries the login token, path and hash, is sent by
 * HttpHelper, and the reply is decoded as UTF-8 and parsed by BigFileHandler. Each failure and
 * each caught Exception or OutOfMemoryError becomes an errno plus DownloadEvent's message for it.
 * A non-zero errno that LoginRetryHelper accepts runs the whole call again.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.config.ApiMethods;
import com.qihoo.yunpan.sdk.android.config.LoginRetryHelper;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.model.DownloadFileInfo;
import com.qihoo.yunpan.sdk.android.http.model.DownloadGetMetaInfo;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;

/**
 * 调用 Download.getMetaInfo 接口, 取得文件的分块列表
 */
public final class MetaInfoFetcher {

	/**
	 * 调用 Download.getMetaInfo
	 * @param fileInfo	Sync.getDownloadInfoV2 返回的文件信息
	 * @return DownloadGetMetaInfo
	 */
	public final DownloadGetMetaInfo getMetaInfo(DownloadFileInfo fileInfo) {
		DownloadGetMetaInfo metaInfo = new DownloadGetMetaInfo();
		try {
			// fpath and fhash must both be non-empty, while nid and dt are optional; missing
			// required input returns errno 32 before any network work.
			if (fileInfo == null || fileInfo.fpath == null || fileInfo.fpath.equals("") || fileInfo.fhash == null || fileInfo.fhash.equals("")) {
				metaInfo.errno = "32";
				metaInfo.errmsg = DownloadEvent.getErrorMessage(metaInfo.errno);
				return metaInfo;
			}

			// The request goes to the download host of the file (proxy, else url, else api).
			URI uri = HttpHelper.buildUri(SdkConfig.getDownloadFileUrl(fileInfo), ApiMethods.DOWNLOAD_META_INFO);
			if (uri == null) {
				metaInfo.errno = "70";
				metaInfo.errmsg = DownloadEvent.getErrorMessage(metaInfo.errno);
				return metaInfo;
			}

			Map<String, String> paramsMap = new HashMap<String, String>();
			Map<String, String> headerMap = new HashMap<String, String>();
			// Each call, including a retry, reads the token afresh from SdkConfig.
			paramsMap.put("token", SdkConfig.getLoginToken());
			paramsMap.put("fpath", fileInfo.fpath);
			paramsMap.put("fhash", fileInfo.fhash);
			// nid and dt are added only when non-empty, so blank values are never sent for them.
			if (fileInfo.nid != null && !fileInfo.nid.equals("")) {
				paramsMap.put("nid", fileInfo.nid);
			}
			if (fileInfo.dt != null && !fileInfo.dt.equals("")) {
				paramsMap.put("dt", fileInfo.dt);
			}
			// The parameters are not put on the URI; they go only to HttpHelper.addCookie, and the
			// map it returns becomes the request headers.
			headerMap = HttpHelper.addCookie(headerMap, paramsMap);

			HttpGet httpGet = new HttpGet(uri);
			httpGet = (HttpGet) HttpHelper.addHeaders(httpGet, headerMap);
			HttpResult httpResult = HttpHelper.execute(httpGet);
			// A null result means HttpHelper.execute gave no response at all, reported as errno
			// 10.
			if (httpResult == null) {
				metaInfo.errno = "10";
				metaInfo.errmsg = DownloadEvent.getErrorMessage(metaInfo.errno);
				return metaInfo;
			}
			// An empty body or any status other than 200 is a failure. An errno already set by
			// HttpHelper wins; otherwise the status is mapped, so a 503 with no errno becomes
			// ErrorContentHash.getHttpErrorCode(503) with DownloadEvent's message for that code.
			if (httpResult.body == null || httpResult.body.length <= 0 || httpResult.statusCode != 200) {
				if (httpResult.errno == null || httpResult.errno.equals("")) {
					metaInfo.errno = ErrorContentHash.getHttpErrorCode(httpResult.statusCode);
					metaInfo.errmsg = DownloadEvent.getErrorMessage(metaInfo.errno);
				} else {
					metaInfo.errno = httpResult.errno;
					metaInfo.errmsg = httpResult.errmsg;
				}
				return metaInfo;
			}
			try {
				String responseStr = new String(httpResult.body, "UTF-8");
				metaInfo = BigFileHandler.parseDownloadGetMeta(responseStr);
			} catch (Exception e) {
				FileLogger.logThrowable(e);
				e.printStackTrace();
				// Decoding or parsing failures become errno 22 on a new, empty result.
				metaInfo = new DownloadGetMetaInfo();
				metaInfo.errno = "22";
				metaInfo.errmsg = DownloadEvent.getErrorMessage(metaInfo.errno);
			}
			// Retries with the same arguments whenever the login helper accepts the error code.
			if (metaInfo != null && metaInfo.errno != null && !metaInfo.errno.equals("0")) {
				// The recursive call's result replaces this one, so the caller sees only the last
				// attempt's outcome.
				if (new LoginRetryHelper().handleLoginResult(metaInfo.errno)) {
					metaInfo = getMetaInfo(fileInfo);
				}
			}
			return metaInfo;
		} catch (OutOfMemoryError e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			metaInfo.errno = "70";
			metaInfo.errmsg = DownloadEvent.getErrorMessage(metaInfo.errno);
			return metaInfo;
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			metaInfo.errno = "70";
			metaInfo.errmsg = DownloadEvent.getErrorMessage(metaInfo.errno);
			return metaInfo;
		}
	}
}
