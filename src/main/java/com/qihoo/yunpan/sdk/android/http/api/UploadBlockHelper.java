/*
 * Uploads one block of a local file. It reads bsize bytes starting at boffset into memory, then
 * POSTs them as the body of an MUpload.block request. The block's identity fields and the login
 * token go through HttpHelper.addCookie into headers. Every failure returns an UploadBlockInfo
 * carrying an errno and DownloadEvent's message instead of throwing an Exception. File checks come
 * first, so a missing or short file is reported before any network call. A non-zero errno accepted
 * by LoginRetryHelper repeats the whole upload, including the file read.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.config.ApiMethods;
import com.qihoo.yunpan.sdk.android.config.LoginRetryHelper;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.model.UploadBlock;
import com.qihoo.yunpan.sdk.android.http.model.UploadBlockInfo;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 调用 MUpload.block 接口, 上传一个分块的数据
 */
public final class UploadBlockHelper {

	/**
	 * 读出分块 (boffset 起 bsize 字节) 并上传
	 * @param uploadUrl	上传服务器地址
	 * @param filePath	本地文件路径
	 * @param block		MUpload.request 返回的分块
	 * @return UploadBlockInfo
	 */
	public final UploadBlockInfo uploadBlock(String uploadUrl, String filePath, UploadBlock block) {
		UploadBlockInfo uploadBlockInfo = new UploadBlockInfo();
		try {
			// Rejects an empty block with errno 32, including the UploadBlock default bsize of 0,
			// and also a negative offset; bidx and qid are not checked, and bidx is sent even when
			// it is 0.
			if (uploadUrl == null || uploadUrl.equals("") || filePath == null || filePath.equals("") || block == null
					|| block.bhash == null || block.bhash.equals("") || block.tid == null || block.tid.equals("")
					|| block.boffset < 0 || block.bsize <= 0) {
				uploadBlockInfo.errno = "32";
				uploadBlockInfo.errmsg = DownloadEvent.getErrorMessage(uploadBlockInfo.errno);
				return uploadBlockInfo;
			}
			File uploadFile = new File(filePath);
			// A missing file gives errno 31; this check ignores the file's length, which the read
			// below covers.
			if (!uploadFile.exists()) {
				uploadBlockInfo.errno = "31";
				uploadBlockInfo.errmsg = DownloadEvent.getErrorMessage(uploadBlockInfo.errno);
				return uploadBlockInfo;
			}

			// The block's bytes are read before the request is built; a short file is a data error.
			byte[] blockBytes = new byte[(int) block.bsize];
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(uploadFile, "r");
				// For boffset 8388608 and bsize 4194304 this reads bytes 8388608 through 12582911.
				// readFully throws EOFException, an IOException, if the file ends before the
				// buffer is full.
				raf.seek(block.boffset);
				raf.readFully(blockBytes);
			} catch (IOException e) {
				FileLogger.logThrowable(e);
				e.printStackTrace();
				uploadBlockInfo.errno = "30";
				uploadBlockInfo.errmsg = DownloadEvent.getErrorMessage(uploadBlockInfo.errno);
				return uploadBlockInfo;
			} finally {
				// The file is closed on every path, including the early return from the catch; a
				// close failure is only printed and does not change the result.
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			URI uri = HttpHelper.buildUri(uploadUrl, ApiMethods.MUPLOAD_BLOCK);
			if (uri == null) {
				uploadBlockInfo.errno = "70";
				uploadBlockInfo.errmsg = DownloadEvent.getErrorMessage(uploadBlockInfo.errno);
				return uploadBlockInfo;
			}

			Map<String, String> paramsMap = new HashMap<String, String>();
			Map<String, String> headerMap = new HashMap<String, String>();
			paramsMap.put("token", SdkConfig.getLoginToken());
			paramsMap.put("tid", block.tid);
			// Numeric block fields are sent as decimal strings, so bidx 3 becomes "3".
			paramsMap.put("bidx", String.valueOf(block.bidx));
			paramsMap.put("bhash", block.bhash);
			paramsMap.put("bsize", String.valueOf(block.bsize));
			paramsMap.put("boffset", String.valueOf(block.boffset));
			if (block.qid != null && !block.qid.equals("")) {
				paramsMap.put("qid", block.qid);
			}
			// As in the other MUpload calls, parameters reach the server only through the headers
			// addCookie builds, while the body carries the block data.
			headerMap = HttpHelper.addCookie(headerMap, paramsMap);

			HttpPost httpPost = new HttpPost(uri);
			httpPost = (HttpPost) HttpHelper.addHeaders(httpPost, headerMap);
			// The body is the raw block data.
			ByteArrayEntity entity = new ByteArrayEntity(blockBytes);
			entity.setContentType("application/octet-stream");
			httpPost.setEntity(entity);

			HttpResult httpResult = HttpHelper.execute(httpPost);
			// A null result means HttpHelper.execute gave no response, reported as errno 10.
			if (httpResult == null) {
				uploadBlockInfo.errno = "10";
				uploadBlockInfo.errmsg = DownloadEvent.getErrorMessage(uploadBlockInfo.errno);
				return uploadBlockInfo;
			}
			// For non-200 or empty responses, the errno HttpHelper set is preferred; otherwise the
			// HTTP status is mapped through ErrorContentHash.
			if (httpResult.body == null || httpResult.body.length <= 0 || httpResult.statusCode != 200) {
				if (httpResult.errno == null || httpResult.errno.equals("")) {
					uploadBlockInfo.errno = ErrorContentHash.getHttpErrorCode(httpResult.statusCode);
					uploadBlockInfo.errmsg = DownloadEvent.getErrorMessage(uploadBlockInfo.errno);
				} else {
					uploadBlockInfo.errno = httpResult.errno;
					uploadBlockInfo.errmsg = httpResult.errmsg;
				}
				return uploadBlockInfo;
			}
			try {
				String responseStr = new String(httpResult.body, "UTF-8");
				// If decoding or parsing fails, the catch below replaces this with a new
				// UploadBlockInfo carrying errno 22.
				uploadBlockInfo = BigFileHandler.parseUploadBlockInfo(responseStr);
			} catch (Exception e) {
				FileLogger.logThrowable(e);
				e.printStackTrace();
				uploadBlockInfo = new UploadBlockInfo();
				uploadBlockInfo.errno = "22";
				uploadBlockInfo.errmsg = DownloadEvent.getErrorMessage(uploadBlockInfo.errno);
			}
			// Retries with the same arguments whenever the login helper accepts the error code.
			if (uploadBlockInfo != null && uploadBlockInfo.errno != null && !uploadBlockInfo.errno.equals("0")) {
				if (new LoginRetryHelper().handleLoginResult(uploadBlockInfo.errno)) {
					// A retry reopens the file and rereads the block, so a file changed in between
					// is sent as it is now.
					uploadBlockInfo = uploadBlock(uploadUrl, filePath, block);
				}
			}
			return uploadBlockInfo;
		} catch (OutOfMemoryError e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			System.gc();
			uploadBlockInfo.errno = "70";
			uploadBlockInfo.errmsg = DownloadEvent.getErrorMessage(uploadBlockInfo.errno);
			return uploadBlockInfo;
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			uploadBlockInfo.errno = "70";
			uploadBlockInfo.errmsg = DownloadEvent.getErrorMessage(uploadBlockInfo.errno);
			return uploadBlockInfo;
		}
	}
}
