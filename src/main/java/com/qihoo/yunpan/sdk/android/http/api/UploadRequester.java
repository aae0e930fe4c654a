/*
 * Sends a file's block hash list to the upload host as MUpload.request and returns the server's
 * UploadRequestInfo. Its tid and block list drive the later MUpload.block and MUpload.commit
 * calls. The method checks its inputs and the local file, then builds a POST with
 * requestUploadInfo.toJson() as its JSON body and the token and tk in headers built by
 * HttpHelper.addCookie. BigFileHandler then parses the UTF-8 reply. Each failure becomes an errno
 * with DownloadEvent's message, and a non-zero errno that LoginRetryHelper accepts repeats the
 * request with the same arguments.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.config.ApiMethods;
import com.qihoo.yunpan.sdk.android.config.LoginRetryHelper;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.model.SyncGetAddrInfo;
import com.qihoo.yunpan.sdk.android.http.model.UploadRequestInfo;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.model.RequestUploadInfo;
import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * 调用 MUpload.request 接口, 把文件的分块列表交给上传服务器, 取回还需上传的分块
 */
public final class UploadRequester {

	/**
	 * 调用 MUpload.request
	 * @param filePath	本地文件路径
	 * @param fileName	云盘文件名
	 * @param requestUploadInfo	分块 hash 列表 (FileBlockHasher 的结果)
	 * @param addrInfo	MSync.getAddr 的结果, 提供上传地址和 tk
	 * @return UploadRequestInfo
	 */
	public final UploadRequestInfo request(String filePath, String fileName, RequestUploadInfo requestUploadInfo, SyncGetAddrInfo addrInfo) {
		UploadRequestInfo uploadRequestInfo = new UploadRequestInfo();
		try {
			// The block list and the tk from MSync.getAddr are both required.
			if (filePath == null || filePath.equals("") || fileName == null || fileName.equals("") || requestUploadInfo == null
					|| requestUploadInfo.block_info == null || requestUploadInfo.block_info.isEmpty()
					|| addrInfo == null || addrInfo.data == null || addrInfo.data.tk == null || addrInfo.data.tk.equals("")) {
				// An empty block_info list counts as missing input just like a null one, giving
				// errno 32 before the file is looked at.
				uploadRequestInfo.errno = "32";
				uploadRequestInfo.errmsg = DownloadEvent.getErrorMessage(uploadRequestInfo.errno);
				return uploadRequestInfo;
			}
			// The file is only checked for existence and is not read here, since the block hashes
			// arrive in requestUploadInfo.
			if (!new File(filePath).exists()) {
				uploadRequestInfo.errno = "31";
				uploadRequestInfo.errmsg = DownloadEvent.getErrorMessage(uploadRequestInfo.errno);
				return uploadRequestInfo;
			}

			// The request goes to the upload host MSync.getAddr named (proxy, else up, else api).
			URI uri = HttpHelper.buildUri(SdkConfig.getSyncProxyUrl(addrInfo), ApiMethods.MUPLOAD_REQUEST);
			if (uri == null) {
				uploadRequestInfo.errno = "70";
				uploadRequestInfo.errmsg = DownloadEvent.getErrorMessage(uploadRequestInfo.errno);
				return uploadRequestInfo;
			}

			Map<String, String> paramsMap = new HashMap<String, String>();
			Map<String, String> headerMap = new HashMap<String, String>();
			// Only the token and tk become parameters; the block list goes in the body instead.
			paramsMap.put("token", SdkConfig.getLoginToken());
			paramsMap.put("tk", addrInfo.data.tk);
			headerMap = HttpHelper.addCookie(headerMap, paramsMap);

			HttpPost httpPost = new HttpPost(uri);
			httpPost = (HttpPost) HttpHelper.addHeaders(httpPost, headerMap);
			// The block list itself is the JSON body.
			StringEntity entity = new StringEntity(requestUploadInfo.toJson(), "UTF-8");
			// The JSON is encoded as UTF-8 in the entity, and the declared content type names the
			// same charset.
			entity.setContentType("application/json; charset=UTF-8");
			httpPost.setEntity(entity);

			HttpResult httpResult = HttpHelper.execute(httpPost);
			// A null result from HttpHelper.execute is reported as errno 10.
			if (httpResult == null) {
				uploadRequestInfo.errno = "10";
				uploadRequestInfo.errmsg = DownloadEvent.getErrorMessage(uploadRequestInfo.errno);
				return uploadRequestInfo;
			}
			// A 500 whose HttpResult has no errno becomes getHttpErrorCode(500); one that has an
			// errno keeps that errno and errmsg unchanged.
			if (httpResult.body == null || httpResult.body.length <= 0 || httpResult.statusCode != 200) {
				if (httpResult.errno == null || httpResult.errno.equals("")) {
					uploadRequestInfo.errno = ErrorContentHash.getHttpErrorCode(httpResult.statusCode);
					uploadRequestInfo.errmsg = DownloadEvent.getErrorMessage(uploadRequestInfo.errno);
				} else {
					uploadRequestInfo.errno = httpResult.errno;
					uploadRequestInfo.errmsg = httpResult.errmsg;
				}
				return uploadRequestInfo;
			}
			try {
				String responseStr = new String(httpResult.body, "UTF-8");
				// If decoding or parsing fails, the catch below replaces this with a new
				// UploadRequestInfo carrying errno 22.
				uploadRequestInfo = BigFileHandler.parseUploadRequest(responseStr);
			} catch (Exception e) {
				FileLogger.logThrowable(e);
				e.printStackTrace();
				uploadRequestInfo = new UploadRequestInfo();
				uploadRequestInfo.errno = "22";
				uploadRequestInfo.errmsg = DownloadEvent.getErrorMessage(uploadRequestInfo.errno);
			}
			// Retries with the same arguments whenever the login helper accepts the error code.
			if (uploadRequestInfo != null && uploadRequestInfo.errno != null && !uploadRequestInfo.errno.equals("0")) {
				if (new LoginRetryHelper().handleLoginResult(uploadRequestInfo.errno)) {
					// The retry serializes requestUploadInfo again and rechecks the file, and only
					// the last attempt's result is returned.
					uploadRequestInfo = request(filePath, fileName, requestUploadInfo, addrInfo);
				}
			}
			return uploadRequestInfo;
		} catch (OutOfMemoryError e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			uploadRequestInfo.errno = "70";
			uploadRequestInfo.errmsg = DownloadEvent.getErrorMessage(uploadRequestInfo.errno);
			return uploadRequestInfo;
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			uploadRequestInfo.errno = "70";
			uploadRequestInfo.errmsg = DownloadEvent.getErrorMessage(uploadRequestInfo.errno);
			return uploadRequestInfo;
		}
	}
}
