/*
 * Static helpers for the signed-in account. Login state is read from the "SettingInfos" shared
 * preferences, where both NAME and QID must be non-empty. Profile fields are cached as strings in
 * AccountPreferences: saveUserInfo writes them and loadUserInfo parses them back. Avatars are
 * cached as files under AVATAR_PATH, named by the URL's base name. logout clears both stores.
 */
package com.qihoo.explorer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.account.CloudApi;
import com.qihoo.explorer.callback.UserInfoCallback;
import com.qihoo.explorer.config.AccountPreferences;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.model.Array;
import com.qihoo.explorer.model.UserInfo;
import com.qihoo.yunpan.sdk.android.http.api.BitmapLoader;
import com.qihoo.yunpan.sdk.android.util.DesCipher;

import java.io.File;
import java.io.IOException;

public final class UserHelper {
		
	/**
	 * The cache file is AVATAR_PATH plus the URL's base name with no extension, so ".../u1.jpg"
	 * maps to AVATAR_PATH + "u1". A download happens only when that file is missing and
	 * shouldDownload is true, and it is saved under the same name so later calls hit the cache.
	 * The result is null for an empty URL, for a missing file with no download, or when loading
	 * fails.
	 */
	public static Bitmap loadAvatar(String url, boolean shouldDownload) {
		Bitmap avatar = null;
		
		if (!TextUtils.isEmpty(url)) {
			String name = getFileBaseName(url);
			String path = AppConstants.AVATAR_PATH + name;
			File file = new File(path);
			new BitmapUtils();

			if (file.exists())
				avatar = AppUtils.decodeSampledBitmap(path);
			else if (shouldDownload) {
				url = appendSource(url);
				avatar = BitmapLoader.loadBitmap(url).bt;
				if (avatar != null) {
					try {
						// A failed save is only logged and the bitmap is still returned, so the
						// next call downloads again.
						FileUtils2.saveBitmapToDir(avatar, name, AppConstants.AVATAR_PATH);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return avatar;
	}
	
	/**
	 * Null or empty input gives "" and is never passed to the cipher.
	 */
	private static String encryptValue(String value) {
		return TextUtils.isEmpty(value)
				? "" : DesCipher.encrypt(value);
	}
	
	/**
	 * The callback runs on the new thread, not on the caller's thread.
	 */
	public static void fetchUserInfo(UserInfoCallback callback) {
		new Thread(new UserInfoTask(callback)).start();
	}
		
	/**
	 * If either NAME or QID is empty, the user counts as logged out.
	 */
	public static boolean isLoggedIn() {
		Context context = QihooApplication.getAppContext();
		SharedPreferences preferences = context
				.getSharedPreferences("SettingInfos", Context.MODE_PRIVATE);
		String name = preferences.getString("NAME", "");
		String qid = preferences.getString("QID", "");
		return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(qid);
	}
	
	private static boolean saveUserInfo(UserInfo info) {
		boolean result = false;
		if (info != null) {
			// Numbers are stored with String.valueOf so that loadUserInfo can parse them back.
			// user_node_count and user_max_file_size are not among the keys written here.
			Array array = new Array(new String[] { "user_qid", info.qid },
					new String[] { "user_img_url", info.imgUrl },
					new String[] { "user_username", info.username },
					new String[] { "user_level", String.valueOf(info.level) },
					new String[] { "user_total_size", String.valueOf(info.totalSize) },
					new String[] { "user_used_size", String.valueOf(info.usedSize) });
			AccountPreferences.getInstance().putAll(array);
			result = true;
		}
		
		return result;
	}
	
	/**
	 * The base name is the text before the first dot of the file name. For example, "a.b.png"
	 * gives "a"; a name without a dot is taken whole. A null or empty URL gives "".
	 */
	private static String getFileBaseName(String url) {
		String result = "";
		
		if (url != null && !"".equals(url)) {
			String name = FileUtils.getFileName(url);
			int index = name.indexOf(".");
			result = index < 0 ? name : name.substring(0, index);
		}
		return result;
	}

	/**
	 * clear and commit write synchronously before listeners are notified, so they already see
	 * isLoggedIn() return false.
	 */
	public static void logout() {
		BrowseBaseFragment.needsReload = true;
		Context context = QihooApplication.getAppContext();
		SharedPreferences p = context
				.getSharedPreferences("SettingInfos", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = p.edit();
		editor.clear();
		editor.commit();
		AccountPreferences.clearInstance();
		FileUtils2.notifyClearListeners();
	}
	
	/**
	 * Returns "0" rather than null or "" when not logged in, using the same test as isLoggedIn.
	 */
	public static String getUserQid() {
		String result = "0";
		Context context = QihooApplication.getAppContext();
		SharedPreferences preferences = context
				.getSharedPreferences("SettingInfos", Context.MODE_PRIVATE);
		String name = preferences.getString("NAME", "");
		String qid = preferences.getString("QID", "");
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(qid))
			result = qid;
		return result;
	}
	
	/**
	 * The test compares only the base name, so the directory and extension of the URL are ignored.
	 */
	private static boolean isSpecialAccount(String url) {
		String name = getFileBaseName(url);
		return "220255dq9816".equals(name);
	}

	public static UserInfo loadUserInfo() {
		UserInfo info = null;
		
		boolean isLoggedIn = isLoggedIn();
		if (isLoggedIn) {
			AccountPreferences preferences = AccountPreferences.getInstance();
			String qid = preferences.getString("user_qid", "");
			String imgUrl = preferences.getString("user_img_url", "");
			String username = preferences.getString("user_username", "");
			// Integer.valueOf and Long.valueOf throw NumberFormatException if a stored value is
			// not numeric.
			int level = Integer.valueOf(preferences.getString("user_level", "0"));
			long usedSize = Long.valueOf(preferences.getString("user_used_size", "0"));
			long totalSize = Long.valueOf(preferences.getString("user_total_size", "0"));
			long nodeCount = Long.valueOf(preferences.getString("user_node_count", "0"));
			long maxFileSize = Long.valueOf(preferences.getString("user_max_file_size", "0"));
			
			// With no cached image URL, qid and username are taken from SettingInfos instead of
			// AccountPreferences.
			if (TextUtils.isEmpty(imgUrl)) {
				Context context = QihooApplication.getAppContext();
				SharedPreferences shps = context
						.getSharedPreferences("SettingInfos", Context.MODE_PRIVATE);
				qid = shps.getString("QID", "");
				username = shps.getString("NAME", "");
			}
			
			info = new UserInfo(username, qid, imgUrl, totalSize, usedSize, level, nodeCount, maxFileSize);
		}
		
		return info;
	}
	
	private static String appendSource(String url) {
		return url + "?src=yunpan_android_sdk";
	}

	/**
	 * Returns -1 when there is no current user.
	 */
	private static long getMaxFileSize() {
		long maxFileSize = -1;
		
		UserInfo info = CloudApi.getCurrentUser();
		if (info != null)
			maxFileSize = info.maxFileSize;
		
		return maxFileSize;
	}

}
