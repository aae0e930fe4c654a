/*
 * Downloads an APK on the AsyncTask worker thread and installs it on the UI thread after an MD5
 * check. doInBackground fetches a JSON config from configUrl for the download URL and expected
 * MD5, then streams the file to savePath. It returns savePath, "ENOSPC" for a full disk, or null
 * for any other failure or a cancel. onPostExecute dismisses the optional progress dialog and
 * shows a toast on failure; otherwise it compares the file's MD5 before starting the package
 * installer.
 */
package com.qihoo.explorer.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.explorer.R;
import com.qihoo.explorer.http.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 下载apk文件,下载url从config的url中获取
 */
public final class ApkDownloadTask extends AsyncTask<Void, Void, String> {

	private Context context = null;
	/**
	 * Starts empty, so the first run always reads the config.
	 */
	private String downloadUrl = "";
	private String configUrl = "";
	private String title;
	private String savePath;
	private Dialog progressDialog = null;
	/**
	 * Set together with downloadUrl from the config; onPostExecute compares it with the file's
	 * digest.
	 */
	private String expectedMd5 = null;

	/**
	 * 创建下载任务
	 */
	public ApkDownloadTask(Context context, String configUrl, String savePath) {
		this.context = context;
		this.configUrl = configUrl;
		this.savePath = savePath;
	}

	/*
	 * 执行下载操作
	 */
	private String downloadFile() {
		String result = null;
		HttpClient client = new DefaultHttpClient();
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			if (TextUtils.isEmpty(downloadUrl)) {
				// With neither a URL nor a config URL, the check below returns null.
				if (!TextUtils.isEmpty(configUrl)) { // 从config文件中获取下载url
					String appListUrl = configUrl;

					URI uri = new URI(appListUrl);
					String respStr = HttpUtils.getTextFull(uri, "UTF-8",
							null);

					// Both "url" and "md5" must be present. getString throws on a missing key, and
					// the download ends with null.
					JSONObject jsonObject = new JSONObject(respStr);
					downloadUrl = jsonObject.getString("url");
					expectedMd5 = jsonObject.getString("md5");
				}
			}

			if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(savePath)) { // 缺少下载url或保存路径，不能执行
				return result;
			}

			final HttpGet get = new HttpGet(downloadUrl);
			final HttpResponse resp = client.execute(get);
			final HttpEntity entity = resp.getEntity();
			// -1 when the server gives no length, which still downloads; only a length of exactly
			// 0 leaves result null.
			long respLen = entity.getContentLength();

			is = entity.getContent();

			if (null != is && respLen != 0) {

				final File apkFile = new File(savePath);
				// An old file is removed first. The parent directory is created only when no file
				// was there.
				if (apkFile.exists()) {
					apkFile.delete();
				} else {
					final File apkDir = apkFile.getParentFile();
					if (!apkDir.exists()) {
						apkDir.mkdirs();
					}
				}

				apkFile.createNewFile();
				fos = new FileOutputStream(apkFile);

				final byte[] buffer = new byte[1024];
				int count = -1;
				while ((count = is.read(buffer)) != -1) {
					// Checked once per chunk of up to 1024 bytes. A cancel deletes the partial
					// file and returns null, so nothing is installed.
					if (isCancelled()) {
						fos.close();
						apkFile.delete();
						return result;
					}
					fos.write(buffer, 0, count);
				}

				result = savePath;
				fos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			String message = e.getMessage();
			// A full disk is recognised only by "ENOSPC" in the exception message; every other
			// failure gives null.
			if (message != null && message.contains("ENOSPC")) {
				result = "ENOSPC";
			}
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Releases the client's connections on every path, success or not.
			client.getConnectionManager().shutdown();
		}

		return result;
	}

	/*
	 * 处理下载结果
	 */
	private void handleResult(String result) {
		// Repeats onPostExecute's steps, including the call to AsyncTask's onPostExecute.
		super.onPostExecute(result);
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if ("ENOSPC".equals(result)) { // 没有空间
			AppUtils.showToast(context, R.string.storage_not_enough);
		} else {
			if (!TextUtils.isEmpty(result)) {
				/*
				 * 下载完成后根据校验值来判断是否是正确的文件，正确则跳转安装
				 */
				try {
					File apk = new File(result);
					// 先校验md5
					InputStream md5Input = new FileInputStream(apk);
					String md5String = DigestUtils.md5Hex(md5Input);
					if (!expectedMd5.equalsIgnoreCase(md5String)) {
						AppUtils.showToast(context, R.string.apk_file_wrong);
					} else { // 校验通过后安装
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apk),
								"application/vnd.android.package-archive");
						context.startActivity(intent);
					}
				} catch (Exception ex) {
					AppUtils.showToast(context, R.string.sys_not_suport);
				}
			} else {
				AppUtils.showToast(context, R.string.download_fail_can_retry);
			}
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		return downloadFile();
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread with doInBackground's result.
		super.onPostExecute(result);

		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if ("ENOSPC".equals(result)) { // 没有空间
			AppUtils.showToast(context, R.string.storage_not_enough);
		} else {
			if (!TextUtils.isEmpty(result)) {
				/*
				 * 下载完成后根据校验值来判断是否是正确的文件，正确则跳转安装
				 */
				try {
					File apk = new File(result);
					// 先校验md5
					InputStream md5Input = new FileInputStream(apk);
					String md5String;
					try {
						// md5Hex reads the stream to its end, and the finally block closes it even
						// if hashing fails.
						md5String = DigestUtils.md5Hex(md5Input);
					} finally {
						md5Input.close();
					}
					// The digest is lowercase hex, so the case-insensitive compare also accepts an
					// upper-case value from the config.
					if (!expectedMd5.equalsIgnoreCase(md5String)) {
						AppUtils.showToast(context, R.string.apk_file_wrong);
					} else { // 校验通过后安装
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apk),
								"application/vnd.android.package-archive");
						// ACTION_VIEW with the package-archive type opens the installer on the
						// saved file.
						context.startActivity(intent);
					}
				} catch (Exception ex) {
					// Any exception while hashing or starting the installer, e.g.
					// ActivityNotFoundException, ends here.
					AppUtils.showToast(context, R.string.sys_not_suport);
				}
			} else {
				// Null or empty covers every failure except a full disk. A cancelled task never
				// reaches onPostExecute, because AsyncTask calls onCancelled instead.
				AppUtils.showToast(context, R.string.download_fail_can_retry);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground, so setTitle must be called before execute
		// for the dialog to appear.
		if (!TextUtils.isEmpty(title)) {
			progressDialog = AppUtils.createProgressDialog(context, title);

			// Cancelling the dialog, e.g. with Back, hands this task to ApkDownloadCancelListener.
			progressDialog
					.setOnCancelListener(new ApkDownloadCancelListener(this));
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

	/**
	 * 设置progressDialog的标题,若title为null或为"",则不显示progressDialog
	 */
	public void setTitle(String title) {
		this.title = title;
	}
}
