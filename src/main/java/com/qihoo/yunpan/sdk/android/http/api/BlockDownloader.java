package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.config.ApiMethods;
import com.qihoo.yunpan.sdk.android.config.LoginRetryHelper;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.model.BlockInfo;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.util.FileLogger;
import com.qihoo.yunpan.sdk.android.util.Sha1Util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;

/**
 * 调用 Download.downloadBlock 接口, 下载一个分块并写入本地文件的 boffset 处
 */
public final class BlockDownloader {

	/**
	 * Set from the download task's paused flag: while true, no block is fetched.
	 */
	private boolean paused = false;

	public final void setEnabled(boolean paused) {
		this.paused = paused;
	}

	/**
	 * 下载一个分块
	 * @param remotePath	云盘文件路径
	 * @param localPath		本地文件路径 (已存在, 分块写在 boffset 处)
	 * @param downloadUrl	下载服务器地址
	 * @param block			Download.getMetaInfo 返回的分块
	 * @return GeneralInfo, errno "0" 表示分块已写入
	 */
	public final GeneralInfo downloadBlock(String remotePath, String localPath, String downloadUrl, BlockInfo block) {
		GeneralInfo result = new GeneralInfo();
		try {
			if (remotePath == null || remotePath.equals("") || localPath == null || localPath.equals("") || downloadUrl == null || downloadUrl.equals("")
					|| block == null || block.bhash == null || block.bhash.equals("") || block.boffset < 0) {
				result.errno = "32";
				result.errmsg = DownloadEvent.getErrorMessage(result.errno);
				return result;
			}
			// A paused task leaves the block unfetched and reports it as not downloaded.
			if (this.paused) {
				result.errno = "40";
				result.errmsg = DownloadEvent.getErrorMessage(result.errno);
				return result;
			}

			URI uri = HttpHelper.buildUri(downloadUrl, ApiMethods.DOWNLOAD_BLOCK);
			if (uri == null) {
				result.errno = "70";
				result.errmsg = DownloadEvent.getErrorMessage(result.errno);
				return result;
			}

			Map<String, String> paramsMap = new HashMap<String, String>();
			Map<String, String> headerMap = new HashMap<String, String>();
			paramsMap.put("token", SdkConfig.getLoginToken());
			paramsMap.put("fpath", remotePath);
			paramsMap.put("bhash", block.bhash);
			if (block.bidx != null && !block.bidx.equals("")) {
				paramsMap.put("bidx", block.bidx);
			}
			if (block.dt != null && !block.dt.equals("")) {
				paramsMap.put("dt", block.dt);
			}
			paramsMap.put("boffset", String.valueOf(block.boffset));
			if (block.bsize >= 0) {
				paramsMap.put("bsize", String.valueOf(block.bsize));
			}
			headerMap = HttpHelper.addCookie(headerMap, paramsMap);

			HttpGet httpGet = new HttpGet(uri);
			httpGet = (HttpGet) HttpHelper.addHeaders(httpGet, headerMap);
			HttpResult httpResult = HttpHelper.execute(httpGet);
			if (httpResult == null) {
				result.errno = "10";
				result.errmsg = DownloadEvent.getErrorMessage(result.errno);
				return result;
			}
			// The answer is the raw block; errors come as a non-200 status with errno headers.
			if (httpResult.statusCode != 200) {
				if (httpResult.errno == null || httpResult.errno.equals("")) {
					result.errno = ErrorContentHash.getHttpErrorCode(httpResult.statusCode);
					result.errmsg = DownloadEvent.getErrorMessage(result.errno);
					return result;
				}
				result.errno = httpResult.errno;
				result.errmsg = httpResult.errmsg;
				// Retries with the same arguments whenever the login helper accepts the error code.
				if (!result.errno.equals("0") && new LoginRetryHelper().handleLoginResult(result.errno)) {
					result = downloadBlock(remotePath, localPath, downloadUrl, block);
				}
				return result;
			}

			// The data must have the block's size and SHA-1, else it is not written.
			byte[] data = httpResult.body;
			if (data == null || (block.bsize >= 0 && data.length != block.bsize) || !block.bhash.equalsIgnoreCase(Sha1Util.sha1Hex(data))) {
				result.errno = "43";
				result.errmsg = DownloadEvent.getErrorMessage(result.errno);
				return result;
			}

			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(localPath, "rw");
				raf.seek(block.boffset);
				raf.write(data);
			} catch (IOException e) {
				FileLogger.logThrowable(e);
				e.printStackTrace();
				result.errno = "42";
				result.errmsg = DownloadEvent.getErrorMessage(result.errno);
				return result;
			} finally {
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			result.errno = "0";
			result.errmsg = "";
			return result;
		} catch (OutOfMemoryError e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			System.gc();
			result.errno = "70";
			result.errmsg = DownloadEvent.getErrorMessage(result.errno);
			return result;
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			result.errno = "70";
			result.errmsg = DownloadEvent.getErrorMessage(result.errno);
			return result;
		}
	}
}
