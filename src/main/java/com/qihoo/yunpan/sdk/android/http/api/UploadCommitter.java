/*
 * Finishes a block upload by sending MUpload.commit with the login token, the tk from
 * MSync.getAddr and the tid from MUpload.request, and returns the parsed UploadCommitInfo. The
 * request is a GET with no body; its parameters go through HttpHelper.addCookie into headers.
 * Missing inputs give errno 32, an unbuildable URI or caught exception 70, and no response 10. A
 * bad response gives the transport's errno or a status-derived code, and an unparsable body 22.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.config.ApiMethods;
import com.qihoo.yunpan.sdk.android.config.LoginRetryHelper;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.model.SyncGetAddrInfo;
import com.qihoo.yunpan.sdk.android.http.model.UploadCommitInfo;
import com.qihoo.yunpan.sdk.android.http.model.UploadRequestInfo;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;

/**
 * 调用 MUpload.commit 接口, 所有分块上传完后提交文件
 */
public final class UploadCommitter {

	/**
	 * 调用 MUpload.commit
	 * @param addrInfo	MSync.getAddr 的结果, 提供上传地址和 tk
	 * @param requestInfo	MUpload.request 的结果, 提供 tid
	 * @return UploadCommitInfo
	 */
	public final UploadCommitInfo commit(SyncGetAddrInfo addrInfo, UploadRequestInfo requestInfo) {
		UploadCommitInfo uploadCommitInfo = new UploadCommitInfo();
		try {
			// Commit needs the results of both earlier steps, so a failed MSync.getAddr or
			// MUpload.request shows up here as errno 32.
			if (addrInfo == null || addrInfo.data == null || addrInfo.data.tk == null || addrInfo.data.tk.equals("")
					|| requestInfo == null || requestInfo.data == null || requestInfo.data.tid == null || requestInfo.data.tid.equals("")) {
				uploadCommitInfo.errno = "32";
				uploadCommitInfo.errmsg = DownloadEvent.getErrorMessage(uploadCommitInfo.errno);
				return uploadCommitInfo;
			}

			// The commit goes to the same upload host as MUpload.request and MUpload.block.
			URI uri = HttpHelper.buildUri(SdkConfig.getSyncProxyUrl(addrInfo), ApiMethods.MUPLOAD_COMMIT);
			if (uri == null) {
				uploadCommitInfo.errno = "70";
				uploadCommitInfo.errmsg = DownloadEvent.getErrorMessage(uploadCommitInfo.errno);
				return uploadCommitInfo;
			}

			Map<String, String> paramsMap = new HashMap<String, String>();
			Map<String, String> headerMap = new HashMap<String, String>();
			// Only these three values are sent; no block data or hashes go with the commit.
			paramsMap.put("token", SdkConfig.getLoginToken());
			paramsMap.put("tk", addrInfo.data.tk);
			paramsMap.put("tid", requestInfo.data.tid);
			headerMap = HttpHelper.addCookie(headerMap, paramsMap);

			HttpGet httpGet = new HttpGet(uri);
			httpGet = (HttpGet) HttpHelper.addHeaders(httpGet, headerMap);
			HttpResult httpResult = HttpHelper.execute(httpGet);
			// errno 10 means HttpHelper.execute returned no result.
			if (httpResult == null) {
				uploadCommitInfo.errno = "10";
				uploadCommitInfo.errmsg = DownloadEvent.getErrorMessage(uploadCommitInfo.errno);
				return uploadCommitInfo;
			}
			// A 200 with an empty body and no errno from HttpHelper still fails here, becoming
			// ErrorContentHash.getHttpErrorCode(200).
			if (httpResult.body == null || httpResult.body.length <= 0 || httpResult.statusCode != 200) {
				if (httpResult.errno == null || httpResult.errno.equals("")) {
					uploadCommitInfo.errno = ErrorContentHash.getHttpErrorCode(httpResult.statusCode);
					uploadCommitInfo.errmsg = DownloadEvent.getErrorMessage(uploadCommitInfo.errno);
				} else {
					uploadCommitInfo.errno = httpResult.errno;
					uploadCommitInfo.errmsg = httpResult.errmsg;
				}
				return uploadCommitInfo;
			}
			try {
				String responseStr = new String(httpResult.body, "UTF-8");
				// If decoding or parsing fails, the catch below replaces this with a new result
				// carrying errno 22.
				uploadCommitInfo = BigFileHandler.parseUploadCommit(responseStr);
			} catch (Exception e) {
				FileLogger.logThrowable(e);
				e.printStackTrace();
				uploadCommitInfo = new UploadCommitInfo();
				uploadCommitInfo.errno = "22";
				uploadCommitInfo.errmsg = DownloadEvent.getErrorMessage(uploadCommitInfo.errno);
			}
			// Retries with the same arguments whenever the login helper accepts the error code.
			if (uploadCommitInfo != null && uploadCommitInfo.errno != null && !uploadCommitInfo.errno.equals("0")) {
				if (new LoginRetryHelper().handleLoginResult(uploadCommitInfo.errno)) {
					// The retry reuses the same addrInfo and requestInfo, so the same tk and tid
					// are committed again.
					uploadCommitInfo = commit(addrInfo, requestInfo);
				}
			}
			return uploadCommitInfo;
		} catch (OutOfMemoryError e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			uploadCommitInfo.errno = "70";
			uploadCommitInfo.errmsg = DownloadEvent.getErrorMessage(uploadCommitInfo.errno);
			return uploadCommitInfo;
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			uploadCommitInfo.errno = "70";
			uploadCommitInfo.errmsg = DownloadEvent.getErrorMessage(uploadCommitInfo.errno);
			return uploadCommitInfo;
		}
	}
}
