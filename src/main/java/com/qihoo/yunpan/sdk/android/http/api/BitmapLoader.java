/*
 * Fetches an image over HttpURLConnection, sending the login token as a cookie, and decodes it
 * into a BitmapInfo along with a preview flag and an error code. The Preview and errno response
 * headers are read after connecting. A server errno header overrides the local result, and a
 * decoded bitmap with no errno gets "0". Exceptions go through setFailure, which prefers the errno
 * header and falls back to code 70. The stream and the connection are closed in finally.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import android.graphics.BitmapFactory;

import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.http.model.BitmapInfo;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

public final class BitmapLoader {

	/**
	 * 加载图片
	 * @param url 对应URL地址
	 * @return Bitmap结构
	 */
	public static BitmapInfo loadBitmap(String url) {
        // An empty result with no errno set is returned for a null or empty URL; caught
        // exceptions set an error code.
        BitmapInfo bp = new BitmapInfo();

        if (url == null || url.equals(""))
            return bp;

        HttpURLConnection uc = null;
        InputStream is = null;

		try {
			URL imgUrl = new URL(url);
			uc = (HttpURLConnection) imgUrl.openConnection();
			uc.setRequestMethod("GET");
			uc.setDoInput(true);
			// The token is URL-encoded as UTF-8 so that characters such as spaces or ';' cannot
			// break the Cookie header value.
			uc.setRequestProperty("Cookie", "token=" + URLEncoder.encode(SdkConfig.getLoginToken(), "UTF-8"));
			uc.setConnectTimeout(15000);
			uc.setReadTimeout(10000);
			uc.setInstanceFollowRedirects(true);
			uc.setDefaultUseCaches(true);
			uc.connect();
			try
			{
				if (uc.getHeaderField("Preview") != null) {
					String isPreview = uc.getHeaderField("Preview");
					if (isPreview != null && !isPreview.equals("")) {
						// Boolean.valueOf yields true only for "true", ignoring case. Any other
						// non-empty value sets preview to false.
						bp.preview = Boolean.valueOf(isPreview);
					}
				}
			}
			catch (Exception ex)
			{
                FileLogger.logThrowable(ex);
				ex.printStackTrace();
				bp.preview = false;
			}
			is = uc.getInputStream();
			if (is != null) {
				// If the data cannot be decoded, bt stays null and errno is set only if the server
				// sends an errno header.
				bp.bt = BitmapFactory.decodeStream(is);
			} else {
				bp.errno = "70";
				bp.errmsg = DownloadEvent.getErrorMessage(bp.errno);
			}
			//判断服务端是否返回错误码
			if (uc.getHeaderField("errno") != null) {
				String errno = uc.getHeaderField("errno");
				if (errno != null && !errno.equals("")) {
					bp.errno = errno;
				}
			}
			// For example, a decoded bitmap with no errno header gets "0". A bitmap that arrives
			// with a non-empty errno header keeps the header value even though bt is set.
			if (bp.bt != null && (bp.errno == null || bp.errno.equals(""))) {
				bp.errno = "0";
			}
		}
		catch (SocketTimeoutException ste)
		{
			FileLogger.logThrowable(ste);
			ste.printStackTrace();
			bp.preview = false;
			// A null connection makes setFailure skip the header lookup, so a timeout always
			// yields code 70.
			setFailure(bp, null);
		}
		catch (Exception ex) {
			FileLogger.logThrowable(ex);
			ex.printStackTrace();
			bp.preview = false;
			setFailure(bp, uc);
		}
		catch (OutOfMemoryError err) {

			// Only bt is cleared here. Any errno already set by the steps above is kept, and
			// errmsg is not filled in.
			System.gc();
			FileLogger.logThrowable(err);
			err.printStackTrace();
			bp.bt = null;
		}
		finally
		{
			try
			{
				if (is != null) {
					is.close();
				}
				if (uc != null) {
					uc.disconnect();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return bp;
	}

	/**
	 * Sets errno from the connection's errno header when one is present and non-empty, otherwise
	 * to 70, then fills errmsg for that code. Reading the header can itself fail, which falls back
	 * to 70.
	 */
	private static void setFailure(BitmapInfo bp, HttpURLConnection uc) {
		String errno = null;
		if (uc != null) {
			try {
				errno = uc.getHeaderField("errno");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		bp.errno = (errno != null && !errno.equals("")) ? errno : "70";
		bp.errmsg = DownloadEvent.getErrorMessage(bp.errno);
	}
}
