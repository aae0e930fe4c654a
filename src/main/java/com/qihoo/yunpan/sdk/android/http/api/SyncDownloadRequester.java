/*
 * Fetches download information for one remote file path through the API method
 * Sync.getDownloadInfoV2 and returns a SyncGetDownloadInfo. The path and token are sent through
 * HttpHelper.addCookie on a GET, and BigFileHandler.parseSyncGetDownload turns the body into a
 * list of per-file entries. On success the entry whose path matches the request is copied into
 * downloadInfo for direct use. On any non-"0" errno LoginRetryHelper may trigger a repeat of the
 * whole call.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.http.model.DownloadFileInfo;
import com.qihoo.yunpan.sdk.android.http.model.SyncGetDownloadInfo;
import com.qihoo.yunpan.sdk.android.config.LoginRetryHelper;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;

/**获取文件下载信息<br/>
 * 根据输入的文件路径，获取下载信息.<br/>
 */
public final class SyncDownloadRequester {
	
	/**
	 * 获取文件下载信息
	 * @param fpath 文件全路径
	 * @return 下载信息 SyncGetDownloadInfo
	 */
	public final SyncGetDownloadInfo getDownloadInfo(String fpath) {
		SyncGetDownloadInfo downLoadInfo = new SyncGetDownloadInfo();
		try{
			// A null or empty path gives code 32 with no request made.
			if (fpath == null || fpath.equals("")) {
				downLoadInfo.errno = "32";
				downLoadInfo.errmsg = DownloadEvent.getErrorMessage(downLoadInfo.errno);
				return downLoadInfo;
			}
		
			HttpHelper httpHelper = new HttpHelper();
			URI uri = httpHelper.buildUri(SdkConfig.getApiUrl(), "Sync.getDownloadInfoV2");
			if (uri == null) {
				downLoadInfo.errno = "70";
				downLoadInfo.errmsg = DownloadEvent.getErrorMessage(downLoadInfo.errno);
				return downLoadInfo;
			}
			
			Map<String, String> paramsMap = new HashMap<String, String>();
			Map<String, String> headerMap = new HashMap<String, String>();
			paramsMap.put("token", SdkConfig.getLoginToken());
			// A single path is sent under the parameter name "fpaths".
			paramsMap.put("fpaths", fpath);
			headerMap = HttpHelper.addCookie(headerMap, paramsMap);
			HttpGet httpGet = new HttpGet(uri);
			httpGet = (HttpGet) HttpHelper.addHeaders(httpGet, headerMap);
			HttpResult httpResult = HttpHelper.execute(httpGet);
			if(httpResult == null) {
				downLoadInfo.errno = "10";
				downLoadInfo.errmsg = DownloadEvent.getErrorMessage(downLoadInfo.errno);
				return downLoadInfo;
			}
			
			// Error order matches the other requesters: null result is 10, then HttpHelper's errno
			// if set, else a code derived from the status.
			if (httpResult.body == null || httpResult.body.length <= 0 || httpResult.statusCode != 200) {
				if (httpResult.errno == null || httpResult.errno.equals("")) {
					downLoadInfo.errno = ErrorContentHash.getHttpErrorCode(httpResult.statusCode);
					downLoadInfo.errmsg = DownloadEvent.getErrorMessage(downLoadInfo.errno);
				} else {
					downLoadInfo.errno = httpResult.errno;
					downLoadInfo.errmsg = httpResult.errmsg;
				}
				return downLoadInfo;
			}
			
			try {
				String responseStr = new String(httpResult.body, "UTF-8");
				BigFileHandler parser = new BigFileHandler();
				downLoadInfo = parser.parseSyncGetDownload(responseStr);
			} catch (Exception e) {
				FileLogger.logThrowable(e);
				e.printStackTrace();
				// A decoding or parse failure replaces the result with a fresh object carrying
				// code 22.
				downLoadInfo = new SyncGetDownloadInfo();
				downLoadInfo.errno = "22";
				downLoadInfo.errmsg = DownloadEvent.getErrorMessage(downLoadInfo.errno);
			}
			// Only errno "0" leads to the scan; a null errno goes to the login-retry branch below.
			if (downLoadInfo != null && downLoadInfo.errno != null && downLoadInfo.errno.equals("0")) {
				if (downLoadInfo.data != null && downLoadInfo.data.file_info != null && !downLoadInfo.data.file_info.isEmpty()) {
					int size = downLoadInfo.data.file_info.size();
					for (int i = 0; i < size; i++) {
						DownloadFileInfo info = downLoadInfo.data.file_info.get(i);
						// The match uses exact string equality, so a returned path differing in
						// case or a trailing slash leaves downloadInfo at its default; only the
						// first match is kept.
						if (info != null && info.fpath != null && info.fpath.equals(fpath)) {
							downLoadInfo.downloadInfo = info;
							break;
						}
					}
				}
			} else if (new LoginRetryHelper().handleLoginResult(downLoadInfo.errno)) {
				downLoadInfo = getDownloadInfo(fpath);
			}
			return downLoadInfo;
		} catch (OutOfMemoryError e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			downLoadInfo.errno = "70";
			downLoadInfo.errmsg = DownloadEvent.getErrorMessage(downLoadInfo.errno);
			return downLoadInfo;
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			downLoadInfo.errno = "70";
			downLoadInfo.errmsg = DownloadEvent.getErrorMessage(downLoadInfo.errno);
			return downLoadInfo;
		}
	}
}
