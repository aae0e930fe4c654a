/*
 * Calls the API method MSync.getAddr for a local file before upload, describing the file by name,
 * size, timestamps and a caller-supplied hash. It reads size and modification time from the file
 * system, sends all values through HttpHelper.addCookie on a GET request, and parses the reply
 * with BigFileHandler.parseSyncGetAddr. Two instance flags decide whether is_createdir and
 * conflict are sent, so setConflict must be called before requestAddr to take effect. A non-"0"
 * errno is offered to LoginRetryHelper, and a true answer repeats the request.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.http.model.SyncGetAddrInfo;
import com.qihoo.yunpan.sdk.android.config.LoginRetryHelper;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.model.RequestUploadInfo;
import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;

/**
 * 通过文件信息调用 MSync.getAddr 接口
 */
public final class SyncAddrRequester {
	
	/**
	 * Both flags are read on every requestAddr call: createDir defaults to sending is_createdir=1,
	 * conflict defaults to omitting the conflict parameter.
	 */
	private boolean createDir = true;
	private boolean conflict = false;
	
	/**
	 * 是否发送 conflict 参数
	 * @param isConflict	是否发送 conflict 参数
	 */
	public final void setConflict(boolean isConflict) {
		this.conflict = isConflict;
	}
	
	/**
	 * 是否发送 conflict 参数
	 * @return		是否发送 conflict 参数
	 */
	private boolean isConflict() {
		return this.conflict;
	}
	
	/**
	 * 设置是否客户端创建父目录
	 * @param isCreateDir	true: 创建, 否则为 false
	 */
	private void setCreateDir(boolean isCreateDir) {
		this.createDir = isCreateDir;
	}
	
	/**
	 * 获取是否客户端创建父目录
	 * @return				true: 创建, 否则为 false
	 */
	private boolean isCreateDir() {
		return this.createDir;
	}
	
	/**
	 * 调用 MSync.getAddr 获取地址信息
	 * @param filePath	 文件路径
	 * @param filename	文件名
	 * @param requestUploadInfo 请求参数, 提供文件hash
	 * @return SyncGetAddrInfo
	 */
	public final SyncGetAddrInfo requestAddr(String filePath, String filename, RequestUploadInfo requestUploadInfo){
		SyncGetAddrInfo addrInfo = new SyncGetAddrInfo();
		try{
			// Path, name and a non-empty fileHash are all required; any missing value gives code
			// 32 without touching the disk.
			if (filePath == null || filePath.equals("") || filename == null || filename.equals("") || requestUploadInfo == null || requestUploadInfo.fileHash==null||requestUploadInfo.fileHash.equals("")) {
				addrInfo.errno = "32";
				addrInfo.errmsg = DownloadEvent.getErrorMessage(addrInfo.errno);
				return addrInfo;
			}
			
			File uploadFile = new File(filePath);
			// A path that does not exist gives code 31 before any request is built.
			if (!uploadFile.exists()) {
				addrInfo.errno = "31";
				addrInfo.errmsg = DownloadEvent.getErrorMessage(addrInfo.errno);
				return addrInfo;
			}
			
			long fileSize = uploadFile.length();
			// lastModified is in milliseconds, so integer division yields whole seconds; 12345 ms
			// becomes 12.
			long fileTime = uploadFile.lastModified()/1000;
			
			HttpHelper httpHelper = new HttpHelper();
			URI uri = httpHelper.buildUri(SdkConfig.getApiUrl(), "MSync.getAddr");
			if (uri == null) {
				addrInfo.errno = "70";
				addrInfo.errmsg = DownloadEvent.getErrorMessage(addrInfo.errno);
				return addrInfo;
			}
			
			Map<String, String> paramsMap = new HashMap<String, String>();
			Map<String, String> headerMap = new HashMap<String, String>();
			paramsMap.put("token", SdkConfig.getLoginToken());
			paramsMap.put("fname", filename);
			paramsMap.put("fsize", String.valueOf(fileSize));
			paramsMap.put("fctime", String.valueOf(fileTime));
			// The same modification-time value is sent as both fctime and fmtime.
			paramsMap.put("fmtime", String.valueOf(fileTime));
			// fattr is always sent as the fixed value "0".
			paramsMap.put("fattr", "0");
			paramsMap.put("fhash", requestUploadInfo.fileHash);
			if (this.createDir) {
				paramsMap.put("is_createdir", "1");
			}
			// Only true adds conflict=1; false leaves the parameter out entirely rather than
			// sending 0.
			if(conflict){
				paramsMap.put("conflict", "1");
			}
			headerMap = HttpHelper.addCookie(headerMap, paramsMap);
			
			HttpGet httpGet = new HttpGet(uri);
			httpGet = (HttpGet) HttpHelper.addHeaders(httpGet, headerMap);
			HttpResult httpResult = HttpHelper.execute(httpGet);
			if(httpResult == null) {
				addrInfo.errno = "10";
				addrInfo.errmsg = DownloadEvent.getErrorMessage(addrInfo.errno);
				return addrInfo;
			}
			// An empty body or a non-200 status uses HttpHelper's errno when present, otherwise a
			// code mapped from the status by ErrorContentHash.
			if (httpResult.body == null || httpResult.body.length <= 0|| httpResult.statusCode != 200) {
				if (httpResult.errno==null || httpResult.errno.equals("")) {
					addrInfo.errno = ErrorContentHash.getHttpErrorCode(httpResult.statusCode);
					addrInfo.errmsg = DownloadEvent.getErrorMessage(addrInfo.errno);
				} else {
					addrInfo.errno = httpResult.errno;
					addrInfo.errmsg = httpResult.errmsg;
				}
				return addrInfo;
			}
			try {
				String responseStr = new String(httpResult.body, "UTF-8");
				BigFileHandler parser = new BigFileHandler();
				// The parser's object replaces the result, so file size and hash are not echoed
				// back unless the response contains them.
				addrInfo = parser.parseSyncGetAddr(responseStr);
			} catch (Exception e) {
				FileLogger.logThrowable(e);
				e.printStackTrace();
				addrInfo = new SyncGetAddrInfo();
				addrInfo.errno = "22";
				addrInfo.errmsg = DownloadEvent.getErrorMessage(addrInfo.errno);
			}
			// On retry, requestAddr runs again from the start, so the file is re-read and any
			// change in its size or time since the first call is sent.
			if (addrInfo != null && addrInfo.errno != null && !addrInfo.errno.equals("0")) {
				if (new LoginRetryHelper().handleLoginResult(addrInfo.errno)) {
					addrInfo = requestAddr(filePath, filename, requestUploadInfo);
				}
			}
			return addrInfo;
		} catch (OutOfMemoryError e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			addrInfo.errno = "70";
			addrInfo.errmsg = DownloadEvent.getErrorMessage(addrInfo.errno);
			return addrInfo;
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			addrInfo.errno = "70";
			addrInfo.errmsg = DownloadEvent.getErrorMessage(addrInfo.errno);
			return addrInfo;
		}
	}
}
