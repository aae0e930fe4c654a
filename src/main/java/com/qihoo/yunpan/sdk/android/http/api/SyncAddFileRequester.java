/*
 * Registers a file on the server through the API method MSync.addFile, identifying it only by the
 * jsonKey string the caller supplies. The key and the login token travel in headers built by
 * HttpHelper.addCookie on a GET request, and the body is parsed by BigFileHandler.parseSyncAddFile
 * into a SyncAddFileInfo. Failures come back as errno and errmsg instead of exceptions. Unlike the
 * link, address and download requesters in this package, addFile makes no login retry.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.http.model.SyncAddFileInfo;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;

/**实现添加文件*/
public final class SyncAddFileRequester {
	
	/**客户端控制，是否创建父目录*/
	private boolean createDir = true;
	
	/**
	 * 设置是否客户端创建父目录
	 * @param createDir	true: 创建, 否则为 false
	 */
	private void setCreateDir(boolean createDir) {
		this.createDir = createDir;
	}
	
	/**
	 * 获取是否客户端创建父目录
	 * @return	true: 创建, 否则为 false
	 */
	private boolean isCreateDir() {
		return this.createDir;
	}
	
	/**
	 * 添加文件<br/>
	 * @param  jsonKey	jsonKey
	 * @return 添加文件后的文件 SyncAddFileInfo
	 */
	public final SyncAddFileInfo addFile(String jsonKey) {
		SyncAddFileInfo syncAddFileInfo = new SyncAddFileInfo();
		try{
			// Check Null param
			if (jsonKey == null || jsonKey.equals("")) {
				syncAddFileInfo.errno = "32";
				syncAddFileInfo.errmsg = DownloadEvent.getErrorMessage(syncAddFileInfo.errno);
				return syncAddFileInfo;
			}
			// Build URL
			HttpHelper httpHelper = new HttpHelper();
			URI uri = httpHelper.buildUri(SdkConfig.getApiUrl(), "MSync.addFile");
			if (uri == null) {
				syncAddFileInfo.errno = "70";
				syncAddFileInfo.errmsg = DownloadEvent.getErrorMessage(syncAddFileInfo.errno);
				return syncAddFileInfo;
			}
			Map<String, String> paramsMap = new HashMap<String, String>();
			Map<String, String> headerMap = new HashMap<String, String>();
			paramsMap.put("token", SdkConfig.getLoginToken());	// token
			// The caller's key is sent under the parameter name "tk".
			paramsMap.put("tk", jsonKey);	// jsonKey
			// createDir starts as true, so is_createdir=1 is included unless the field has been
			// changed on this instance.
			if (this.createDir) {
				paramsMap.put("is_createdir", "1");
			}
			// The parameters go into headers via addCookie; the GET carries no query parameters of
			// its own beyond the built URI.
			headerMap = HttpHelper.addCookie(headerMap, paramsMap);
			HttpGet httpGet = new HttpGet(uri);
			httpGet = (HttpGet) HttpHelper.addHeaders(httpGet, headerMap);
			// Add file request
			HttpResult httpResult = HttpHelper.execute(httpGet);
			// Error order: null result is 10, then an empty body or non-200 status uses
			// HttpHelper's errno if set, otherwise a code mapped from the status.
			if (httpResult == null) {
				syncAddFileInfo.errno = "10";
				syncAddFileInfo.errmsg = DownloadEvent.getErrorMessage(syncAddFileInfo.errno);
				return syncAddFileInfo;
			}
			if (httpResult.body == null || httpResult.body.length <= 0 || httpResult.statusCode != 200) {
				if (httpResult.errno == null || httpResult.errno.equals("")) {
					syncAddFileInfo.errno = ErrorContentHash.getHttpErrorCode(httpResult.statusCode);
					syncAddFileInfo.errmsg = DownloadEvent.getErrorMessage(syncAddFileInfo.errno);
				} else {
					syncAddFileInfo.errno = httpResult.errno;
					syncAddFileInfo.errmsg = httpResult.errmsg;
				}
				return syncAddFileInfo;
			}
			try {
				String responseStr = new String(httpResult.body, "UTF-8");
				BigFileHandler parser = new BigFileHandler();
				// The parser's object replaces the result wholesale, so errno and errmsg come only
				// from the response body.
				syncAddFileInfo = parser.parseSyncAddFile(responseStr);
			} catch (Exception e) {
				// A decoding or parse failure discards any partial result and reports code 22.
				FileLogger.logThrowable(e);
				e.printStackTrace();
				syncAddFileInfo = new SyncAddFileInfo();
				syncAddFileInfo.errno = "22";
				syncAddFileInfo.errmsg = DownloadEvent.getErrorMessage(syncAddFileInfo.errno);
			}
			return syncAddFileInfo;
		} catch (OutOfMemoryError e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			syncAddFileInfo.errno = "70";
			syncAddFileInfo.errmsg = DownloadEvent.getErrorMessage(syncAddFileInfo.errno);
			return syncAddFileInfo;
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			syncAddFileInfo.errno = "70";
			syncAddFileInfo.errmsg = DownloadEvent.getErrorMessage(syncAddFileInfo.errno);
			return syncAddFileInfo;
		}
	}
}
