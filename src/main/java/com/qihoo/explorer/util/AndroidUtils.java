/*
 * Static helpers for the application: toasts and dialogs, dp and pixel conversion, screen and
 * build info, launcher shortcuts, soft keyboard and running-service checks, network state, APK
 * inspection against installed packages, and device and request identifiers. Several lookups use
 * the application's context and cache their answer in a static field. The first call fills the
 * field and later calls reuse it, while a field still at its sentinel (0, -1, empty or "UNKNOWN")
 * is looked up again on the next call. installedVersions maps each package name to its
 * versionCode. getApkInfo, isApkNotNewer and isInstalled all read it and fill it through
 * refreshInstalledPackages only when it is empty. No state here is guarded by locks.
 */
package com.qihoo.explorer.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.config.CommonPreferences;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class AndroidUtils {

	public static final String TAG = "AndroidUtils";
	/**
	 * Cached versionCode; 0 means it has not been read yet or the read failed, and getVersionCode
	 * then tries again.
	 */
	private static int versionCode = 0;
	private static String versionName = "";
	/**
	 * Cached hex digest from AppUtils.md5Hex of the telephony device id or Wi-Fi MAC; written by
	 * getDeviceId2, and recomputed on every call while it is empty.
	 */
	private static String deviceHash = null;
	/**
	 * Holds the last result of getDisplayInfo; it is replaced, not reused, on each call.
	 */
	private static ScrollPosition displayInfo = null; 
	private static PackageManager packageManager = null;

	/**
	 * -1 marks the SDK level as unread; getSdkVersion fills it from Build.VERSION.SDK_INT.
	 */
	private static int sdkVersion = -1;
	/**
	 * "UNKNOWN" marks the model as unread; getModel replaces it with Build.MODEL when that is
	 * non-null.
	 */
	private static String model = "UNKNOWN";	
	/**
	 * Display density cached by getDensity; 0 means not loaded yet. Because the field is public,
	 * any non-zero value set from outside is used as is.
	 */
	public static float density = 0;	
	/**
	 * Package name to installed versionCode, filled by refreshInstalledPackages; readers refill it
	 * only when it is empty, so it can lag behind installs and removals until refreshed.
	 */
	public static HashMap<String, Integer> installedVersions = new HashMap<String, Integer>();

	// setOverScrollMode is looked up by reflection; 2 is OVER_SCROLL_NEVER
	private static void disableOverScroll(View view) {
	    // getMethods returns only public methods, inherited ones included; on views without the
	    // method the loop does nothing, and every match is invoked with a failed call only logged.
	    Method[]  methods = view.getClass().getMethods();
	    for (Method m : methods) {
	      if ("setOverScrollMode".equals(m.getName())) {
	        try {
	          m.invoke(view, 2* 1 + 0);
	        } catch (Exception e) {
	          e.printStackTrace();
	        }
	      }
	    }
	  }
	
	/**
	 * Uses the application context, so no Activity is needed; like any Toast it must be shown from
	 * a thread with a Looper.
	 */
	public static void showToast(String message) {
		Toast.makeText(QihooApplication.getAppContext(), message,
				Toast.LENGTH_SHORT).show();
	}
	
	public static void showToast(int resId) {
		Toast.makeText(QihooApplication.getAppContext(), resId,
				Toast.LENGTH_SHORT).show();
	}
	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
	
	public static void showStorageNotExistToast(Context context){
		Toast.makeText(context, R.string.tar_storage_not_exist, Toast.LENGTH_LONG).show();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	private static void showLongToast(Context context, String text){
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
	
	public static int dpToPx(float dp){
		// Adding 0.5 before the int cast rounds to nearest for non-negative input: 3 dp at density
		// 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dp * getDensity() + 0.5);
	}
	
	private static int pxToDp(float px) {
		// Inverse of dpToPx with the same rounding: 5 px at density 1.5 gives 3.33 + 0.5,
		// truncated to 3 dp.
		return (int) (px / getDensity() + 0.5);
	}
	
	private static float getDensity() {
		// The density is read from the application's display metrics once and then served from the
		// static field.
		if (density == 0) {
			density = QihooApplication.getAppContext().getResources()
					.getDisplayMetrics().density;
		}
		return density;
	}
	
	/**
	 * Ties the id to this device and one moment: the AppUtils.md5Hex digest of the device hash
	 * followed by the decimal millisecond time, keeping characters 8 to 23, sixteen in all.
	 * isValidUniqueId rebuilds it from the same inputs, so both must be unchanged for a stored id
	 * to verify.
	 */
	private static String generateUniqueId(long generateTime) {
		String deviceId = getDeviceId2();
		String content = new StringBuilder(String.valueOf(deviceId)).append(generateTime)
				.toString();
		String uniqueId = AppUtils.md5Hex(content);
		return uniqueId.substring(8, 24);
	}
		
	private static boolean isValidUniqueId(String uniqueId, long generateTime) {

		// An id is rejected outright when it is empty or its time is zero or negative; this covers
		// the "0" default stored before any id exists and the 0 time of an absent file.
		if (TextUtils.isEmpty(uniqueId) || generateTime <= 0) {
			return false;
		}

		String generateCode = String.valueOf(generateTime);

		
		// Only a 13-digit millisecond value is accepted, so a time such as 1400000000000 passes
		// while a seconds value such as 1400000000 fails.
		if(generateCode.length() != 13){
			return false;
		}

		// Validity is checked by regenerating the id, so a changed device hash invalidates every
		// stored copy.
		String expectedId = generateUniqueId(generateTime);

		if (uniqueId.equals(expectedId)) {
			return true;
		}

		return false;
	}
	
	private static List<String> getInstalledPackageNames() {
		List<String> packageNames = new ArrayList<String>();
		List<PackageInfo> installedPackages = getPackageManager2()
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (PackageInfo ipi : installedPackages) {
			packageNames.add(ipi.packageName);
		}
		return packageNames;
	}
		
	/**
	 * Queries the launcher's favorites provider for rows whose title equals the given one and
	 * returns true when at least one matches. It returns false when no home launcher package is
	 * known, and it closes the cursor whether or not a row matched.
	 */
	private static boolean hasFavoriteShortcut(Context context, String title) {
		String favoritesUri = getLauncherPackageName(context);
		if(TextUtils.isEmpty(favoritesUri)) {
			return false;
		}
		favoritesUri = "content://" + favoritesUri + "/favorites?notify=true";
		boolean result = false;
		Uri CONTENT_URI = Uri.parse(favoritesUri);
		ContentResolver resolver = context.getContentResolver();
		String[] projection = new String[] { "title", "iconPackage",
				"iconResource" };
		String selection = "title=?";
		String[] selectionArgs = { title };
		Cursor c = resolver.query(CONTENT_URI, projection,
				selection, selectionArgs, null);
		if (c != null && c.getCount() > 0) {
			result = true;
		}
		if (c != null) {
			c.close();
		}
		return result;
	}
	
	public static ScrollPosition getDisplayInfo() {

		// The metrics are read again on every call, so the result follows rotation. The fields are
		// reused as scale = density, offset = heightPixels and position = widthPixels.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) QihooApplication.getAppContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		d.getMetrics(dm);
		displayInfo = new ScrollPosition();
		displayInfo.scale = dm.density;
		displayInfo.offset = dm.heightPixels;
		displayInfo.position = dm.widthPixels;
		return displayInfo;
	}
		
	public static String getScreenSizeString() {
		ScrollPosition sp = getDisplayInfo();
		// Width first, then height, joined by an underscore: a 720 by 1280 screen gives
		// "720_1280".
		return new StringBuilder().append(sp.position).append("_")
				.append(sp.offset).toString();
	}
	
	public static int getVersionCode() {
		// A failed lookup leaves 0, for example when getOwnPackageInfo returns null and reading
		// versionCode throws, so the next call tries again.
		if (versionCode <= 0) {
			try {
				PackageInfo info = getOwnPackageInfo();
				versionCode = info.versionCode;
			} catch (Exception e) {
				versionCode = 0;
			}
		}
		return versionCode;
	}
	
	public static String getVersionName() {
		// Same caching as getVersionCode; an empty name counts as unread and triggers a new
		// lookup.
		if(TextUtils.isEmpty(versionName)) {
			try {
				PackageInfo info = getOwnPackageInfo();
				versionName = info.versionName;
			} catch(Exception e) {
				versionName = "";
			}
		}
		return versionName;
	}
	
	/**
	 * Returns null when the package manager does not know this package; both callers catch the
	 * exception that dereferencing null then raises.
	 */
	private static PackageInfo getOwnPackageInfo() {
		PackageInfo packageInfo = null;
		try {
			String packageName = QihooApplication.getAppContext()
					.getPackageName();
			packageInfo = getPackageManager2().getPackageInfo(packageName, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}
	
	public static String getDeviceId2() {
		// Only a non-empty hash is served from the cache.
		if (!TextUtils.isEmpty(deviceHash)) {
			return deviceHash;
		}

		TelephonyManager phoneTelephonyManager = (TelephonyManager) QihooApplication.getInstance()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Falls back to the Wi-Fi MAC address only when the telephony id is empty; if neither is
		// available the hash stays empty.
		String deviceId = phoneTelephonyManager.getDeviceId();
		if (TextUtils.isEmpty(deviceId)) {
			WifiManager wifiManager = (WifiManager) QihooApplication.getInstance()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				deviceId = wifiInfo.getMacAddress();
			}
		}
		// This local shadows the static field; the qualified assignment below is what updates the
		// cache.
		String deviceHash = "";
		if (!TextUtils.isEmpty(deviceId)) {
			deviceHash = AppUtils.md5Hex(deviceId);
		}
		AndroidUtils.deviceHash = deviceHash;

		return deviceHash;
	}
	
	public static ProgressDialog createProgressDialog(Context context) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		// The dialog is only built and given its message; showing and dismissing it are left to
		// the caller.
		progressDialog.setMessage(context
				.getString(R.string.update_msg_network_busy));
		return progressDialog;
	}
	
	public static int getSdkVersion() {
		try {
			// Build.VERSION.SDK_INT is read once; the catch resets the field to -1 so that a
			// failure is retried.
			if (sdkVersion<=0) {
				sdkVersion = Build.VERSION.SDK_INT;
			}
		} catch (Exception e) {
			e.printStackTrace();
			sdkVersion = -1;
		}
		return sdkVersion;
	}
	
	private static PackageManager getPackageManager2() {
		// The package manager is taken from the application context once and shared by the helpers
		// here.
		if(packageManager == null) {
			packageManager = QihooApplication.getAppContext().getPackageManager();
		}
		return packageManager;
	}
	
	/**
	 * Broadcasts a launcher install-shortcut request whose target has the given action, is aimed
	 * at the calling context's own class, and carries the path in the key_shortcut extra. Setting
	 * duplicate to false asks the launcher not to add a second shortcut with the same name.
	 */
	private static void addShortcut(Context pContext, String pName, String path, String action) {
		Log.i("addShortcutForPath", pName);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, pName);
		
		shortcut.putExtra("duplicate", false);
		
		Intent shortcutIntent = new Intent(action);
		shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
		shortcutIntent.setClassName(pContext, pContext.getClass().getName());
		shortcutIntent.putExtra("key_shortcut", path);
		
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(pContext, R.drawable.icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		
		
		// Nothing reports back whether the launcher honoured the broadcast.
		pContext.sendBroadcast(shortcut);
		
		try {
			// Blocks the calling thread for 500 ms after each broadcast, so the four calls in
			// addMediaShortcuts hold it for about two seconds in total.
			Thread.currentThread().sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same broadcast as addShortcut, but the target is a MAIN/LAUNCHER intent for the context's
	 * class, named with app_name and carrying no path extra.
	 */
	private static void addLauncherShortcut(Context ctx){
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, ctx.getString(R.string.app_name));
		
		shortcut.putExtra("duplicate", false);
		
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.setClassName(ctx, ctx.getClass().getName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		
		
		ctx.sendBroadcast(shortcut);
	}
	
	public static void addShortcutOnce(Context pContext) {
		final String key_has_shortcut = "has_shortcut";
		// The flag is set right after the broadcast without any confirmation, so the shortcut is
		// requested only once until the preferences are cleared, even if the launcher ignored it.
		boolean has_shortcut = CommonPreferences.getInstance().getBoolean(key_has_shortcut, false);
		if (!has_shortcut) {
			addLauncherShortcut(pContext);
			CommonPreferences.getInstance().putBoolean(key_has_shortcut, true);
		}
	}
	
	public static void addMediaShortcuts(Context ctx){

			// Sends five broadcasts: the app's own launcher shortcut, then one per folder. Each
			// folder shortcut is named by its path with the slashes stripped and carries the
			// slashed path as its key_shortcut extra.
			addLauncherShortcut(ctx);
			String musicPath = "/音乐/".replaceAll("/", "");
			String videoPath = "/视频/".replaceAll("/", "");
			String imagePath = "/图片/".replaceAll("/", "");
			String docPath = "/文档/".replaceAll("/", "");
			addShortcut(ctx, musicPath, "/音乐/", "android.intent.action.MAIN");
			addShortcut(ctx, videoPath, "/视频/", "android.intent.action.MAIN");
			addShortcut(ctx, imagePath, "/图片/", "android.intent.action.MAIN");
			addShortcut(ctx, docPath, "/文档/", "android.intent.action.MAIN");
			
	}
	
	private static void addPackageShortcutOnce(Context pContext) {
		final String key = "has_package_shortcut";
		// Same once-only pattern as addShortcutOnce but under its own key, so the two flags are
		// independent of each other.
		if (!CommonPreferences.getInstance().getBoolean(key,false)) {
			addMediaShortcuts(pContext);
			CommonPreferences.getInstance().putBoolean(key,true);
		}
		
	}
	
	private static String getLauncherPackageName(Context ctx){
		Intent homeintent = new Intent(Intent.ACTION_MAIN);
		homeintent.addCategory(Intent.CATEGORY_HOME);
		// Resolves the default handler of the HOME intent.
		ResolveInfo info = ctx.getPackageManager().resolveActivity(homeintent,0);
		if (info.activityInfo == null) {
			return null;
		}
		// A resolved activity in the "android" package counts as no launcher, as does a result
		// without activity info.
		if (info.activityInfo.packageName.equals("android")) {
			return null;

		} else {
			return info.activityInfo.packageName;
		}
	}
	
	public static void hideSoftInput(IBinder windowToken) {
		if(windowToken != null) {
			Context ctx = QihooApplication.getAppContext();
			InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			// isActive() without a view only says whether an input method is in use; the hide
			// request is then sent for the given window token.
			if(imm.isActive()) {
				imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	public static boolean isInputMethodActive(IBinder windowToken) {
		// The token is only checked for null; the answer comes from isActive() and does not depend
		// on which window the token belongs to.
		if(windowToken != null) {
			Context ctx = QihooApplication.getAppContext();
			InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			return imm.isActive();
		}
		return false;
	}
	
	public static boolean isServiceRunning(String serviceName) {
		final ActivityManager activityManager = (ActivityManager) QihooApplication.getAppContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningServiceInfo> services = activityManager
				.getRunningServices(100);

		if ((services != null) && (services.size() > 0)) {
			for (ActivityManager.RunningServiceInfo service : services) {
				if (service.service.getClassName().equals(serviceName)) {
					return true;
				}
			}
		}
		return false;
	}

	private static long getAvailableStorage() {

		String storageDirectory = Environment.getDataDirectory().getPath();
		StatFs stat = new StatFs(storageDirectory);
		// Both factors are widened to long before multiplying, because 1,000,000 blocks of 4096
		// bytes is 4,096,000,000, beyond the int maximum of 2,147,483,647.
		return ((long) stat.getAvailableBlocks())
				* ((long) stat.getBlockSize());
	}
	
	public static String getModelName(){
		int version = getSdkVersion();
		// Looks the SDK level up in AppConstants.ANDROID_VERSION_NAMES; an unread level or one
		// missing from that map yields "UNKNOWN".
		if (version > 0 && AppConstants.ANDROID_VERSION_NAMES.containsKey(version)) {
			return AppConstants.ANDROID_VERSION_NAMES.get(version);
		}
		return "UNKNOWN";
	}
	public static String getModel() {
		// Null, empty or "unknown" in any case counts as unread; Build.MODEL is then copied in,
		// and if it is null the sentinel remains.
		if (model == null || model.equals("")
				|| model.toUpperCase().equals("UNKNOWN")) {
			if (Build.MODEL != null) {
				model = Build.MODEL;
			}
		}
		return model;
	}
	

	// The id is stored both in preferences and in a file; a valid copy restores a missing or invalid one
	private static String getUniqueDeviceId() {
		// Each copy carries a time: preferences keep it as a string, and the file uses its
		// last-modified time. If neither copy is valid, a new id is written to both with the
		// current time. If only preferences are valid, the file is rewritten with their time; if
		// only the file is valid, preferences take its id and time. If both are valid, the times
		// decide between differing ids.
		final String key_uniq_dev_id = "uniq_dev_id";
		final String key_uniq_dev_id_time = "uniq_dev_id_time";
		CommonPreferences cp = CommonPreferences.getInstance();
		String preferencesUniqId = cp.getString(key_uniq_dev_id, "");
		String preferencesUniqIdTime = cp.getString(key_uniq_dev_id_time, "0");
		// Long.valueOf throws NumberFormatException if the stored time is not a decimal number;
		// the default "0" parses but then fails validation.
		long uniqueDeviceIdTime = Long.valueOf(preferencesUniqIdTime);

		File deviceIdFile = new File(AppConstants.UNIQ_DAT_PATH);
		String fileSystemUniqId = "";
		long fileSystemUniqIdTime = 0;
		if(deviceIdFile.exists()) {
			// The file's modification time serves as its generation time, so it must survive to
			// the exact millisecond for the file copy to verify.
			fileSystemUniqIdTime = deviceIdFile.lastModified();
			fileSystemUniqId = FileUtils.readFileToString(deviceIdFile);
		}
		boolean isPreferencesUniqIdValid = isValidUniqueId(preferencesUniqId,
				uniqueDeviceIdTime);
		boolean isFileSystemUniqIdValid = isValidUniqueId(fileSystemUniqId,
				fileSystemUniqIdTime);

		String finalUniqId = "";

		if ((!isPreferencesUniqIdValid) && (!isFileSystemUniqIdValid)) {
			long generateTime = System.currentTimeMillis();
			finalUniqId = generateUniqueId(generateTime);

			cp.putString(key_uniq_dev_id, finalUniqId);
			cp.putString(key_uniq_dev_id_time,String.valueOf(generateTime));

			FileUtils.deleteFileByPath(AppConstants.UNIQ_DAT_PATH);
			FileUtils.writeStringToFile(finalUniqId, AppConstants.UNIQ_DAT_PATH);
			// Stamping the file with the generation time lets the file copy verify later; after
			// the write alone, the file's time is the write time, which would not regenerate the
			// same id.
			deviceIdFile.setLastModified(generateTime);
		} else if (isPreferencesUniqIdValid && (!isFileSystemUniqIdValid)) {
			finalUniqId = preferencesUniqId;
			FileUtils.deleteFileByPath(AppConstants.UNIQ_DAT_PATH);
			FileUtils.writeStringToFile(finalUniqId, AppConstants.UNIQ_DAT_PATH);
			deviceIdFile.setLastModified(uniqueDeviceIdTime);
		} else if (isFileSystemUniqIdValid && (!isPreferencesUniqIdValid)) {
			finalUniqId = fileSystemUniqId;
			cp.putString(key_uniq_dev_id, finalUniqId);
			cp.putString(key_uniq_dev_id_time,String.valueOf(fileSystemUniqIdTime));
		} else {
			if (preferencesUniqId.equals(fileSystemUniqId)) {
				finalUniqId = preferencesUniqId;
			} else {
				// With two valid but different ids, the preferences id is returned when the file
				// time is at or after the preferences time, and the file id otherwise. Neither
				// store is rewritten in this case.
				if (fileSystemUniqIdTime >= uniqueDeviceIdTime) {
					finalUniqId = preferencesUniqId;
				} else {
					finalUniqId = fileSystemUniqId;
				}
			}
		}

		return finalUniqId;
	}
	
	/**
	 * Returns true only when the archive's package is installed with an equal or higher
	 * versionCode, such as archive 5 against installed 7, or 7 against 7. An empty path, an
	 * uninstalled package or any exception gives false; a null result for an unreadable archive
	 * raises such an exception.
	 */
	public static boolean isApkNotNewer(final String apkfile) {
		if (TextUtils.isEmpty(apkfile)) {
			return false;
		}
		try {
			PackageInfo apkPackageInfo = getPackageManager2().getPackageArchiveInfo(
					apkfile, PackageManager.GET_UNINSTALLED_PACKAGES);
			if (installedVersions.isEmpty()) {
				// The cache is filled only when it is empty, so an install made after the last
				// refresh is not seen here.
				refreshInstalledPackages();
			}
			if (installedVersions.containsKey(apkPackageInfo.packageName)) {
				final int compareVersion = compareVersion(
						apkPackageInfo.versionCode,
						installedVersions.get(apkPackageInfo.packageName));
				return compareVersion == 2 || compareVersion == 1;
			}
		} catch (Exception e) {

		}
		return false;
	}
	
	public static ContentValues getApkValues(String apkfile) {
		if (TextUtils.isEmpty(apkfile)) {
			return null;
		}
		// Both keys start as empty strings, so a map with both keys present is returned even when
		// parsing throws.
		final ContentValues v = new ContentValues(2);
		v.put("name", "");
		v.put("package", "");
		try {
			PackageInfo packageInfo = getPackageManager2().getPackageArchiveInfo(
					apkfile, PackageManager.GET_ACTIVITIES);
			String packagename = packageInfo.packageName;
			ApplicationInfo appInfo = null;
			try {
				// The label comes from the installed copy of the package, not from the archive; a
				// package that is not installed gets the literal "(unknown)".
				appInfo = getPackageManager2().getApplicationInfo(
						packagename, 0);
			} catch (NameNotFoundException e) {
				appInfo = null;
			}
			final String packageName;
			if (appInfo != null) {
				// The cast expects the label to be a String; any exception, this one included, is
				// logged and leaves the values put so far.
				packageName = (String) getPackageManager2().getApplicationLabel(appInfo);
			} else {
				packageName = "(unknown)";
			}
			v.put("name", packageName);
			v.put("package", packageInfo.packageName);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
	
	
	// 1: older than the installed version, 2: same version, 3: newer
	 private static int compareVersion(int versionCode1, int versionCode2) {
		// (5, 7) gives 1, (7, 7) gives 2 and (9, 7) gives 3; both callers pass the archive version
		// first and the installed version second.
		if (versionCode1 < versionCode2) {
			return 1;
		}else if (versionCode1 == versionCode2) {
			return 2;
		} 
		return 3;
	}
	
	public static ContentValues getApkInfo(String path) {
		Context c = QihooApplication.getAppContext();
		 ContentValues value = null;
		// Null is returned for an empty path, a name not ending in ".apk" (case-sensitive), a
		// missing file, or any failure during parsing.
		if(!TextUtils.isEmpty(path) && path.endsWith(".apk") && new File(path).exists()){
			value = new ContentValues();
			
			PackageInfo packageInfo = null;
			try {
				// Parses the archive through the hidden PackageParser and loads its own resources
				Class<?> packageParserClass = Class
						.forName("android.content.pm.PackageParser");
				// These constructors and methods are platform internals; where the constructor or
				// the parsePackage signature differs, the reflective call throws and the method
				// returns null.
				Object packageParser = packageParserClass.getConstructor(
						String.class).newInstance(path);
				DisplayMetrics metrics = new DisplayMetrics();
				metrics.setToDefaults();
				Method method = packageParserClass
						.getDeclaredMethod(
								"parsePackage",
								new Class[] { File.class, String.class,
										DisplayMetrics.class, Integer.TYPE });
				final Object pkgParserPkg = method.invoke(packageParser,
						new Object[] { new File(path), path,
								metrics, Integer.valueOf(0) });
				if (pkgParserPkg == null) {
					return null;
				}
				// applicationInfo is read reflectively from the parsed package object, and a null
				// value makes the method return null.
				Field appInfoFld = pkgParserPkg.getClass().getDeclaredField(
						"applicationInfo");
				if (appInfoFld.get(pkgParserPkg) == null) {
					return null;
				}
				ApplicationInfo info = (ApplicationInfo) appInfoFld
						.get(pkgParserPkg);

				Class<?> assetMagCls = Class
						.forName("android.content.res.AssetManager");
				// A new AssetManager pointed at the archive, wrapped in Resources with the app's
				// own metrics and configuration, lets labelRes be resolved against the archive's
				// resources rather than the app's.
				Object assetMag = assetMagCls.newInstance();
				Method assetMagPathMtd = assetMagCls.getDeclaredMethod(
						"addAssetPath", new Class[] { String.class });
				assetMagPathMtd.invoke(assetMag, new Object[] { path });
				Resources res = c.getResources();
				Resources resTmp = Resources.class.getConstructor(
						new Class[] { assetMag.getClass(),
								res.getDisplayMetrics().getClass(),
								res.getConfiguration().getClass() }).newInstance(
						new Object[] { assetMag, res.getDisplayMetrics(),
								res.getConfiguration() });
				if (info == null) {
					return null;
				}
				// The public archive parser is called separately for versionName and versionCode;
				// if it returns null those keys are left out and installedStatus stays 0.
				packageInfo = getPackageManager2().getPackageArchiveInfo(path,
						PackageManager.GET_UNINSTALLED_PACKAGES);

				int labelRes = info.labelRes;
				// A label resource id of 0 means the archive declares no label resource, so the
				// app's own unknown string is used.
				if (info.labelRes != 0) {
					String labelStr = String.valueOf(resTmp
							.getText(labelRes));
					value.put("name", labelStr);
				} else {
					value.put("name",
							c.getString(R.string.unknown));
				}
				
				String packageName = info.packageName;
				value.put("package", packageName);
				int versionCode = 0;
				if (packageInfo != null) {
					versionCode = packageInfo.versionCode;
					String versionName = packageInfo.versionName;
					value.put("versionName",versionName);
					value.put("versionCode",versionCode);
				}
				if (installedVersions == null || installedVersions.isEmpty()) {
					refreshInstalledPackages();
				} 
				// installedStatus is 0 when the package is not installed or the archive info is
				// missing; otherwise it is compareVersion's 1, 2 or 3, and an archive at
				// versionCode 12 against an installed 10 gives 3.
				value.put("installedStatus", 0);
				if (packageInfo != null && installedVersions.containsKey(packageName)) {
					final int compareVersion = compareVersion(versionCode,
							installedVersions.get(packageName));
					value.put("installedStatus", compareVersion);
				} 
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}else {
			return null;
		}
		return value;
	}
	
	public static boolean isInstalled(final String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		// Same lazy fill as the other readers; installs or removals are seen only after
		// refreshInstalledPackages runs.
		if (installedVersions.isEmpty()) {
			refreshInstalledPackages();
		}
		return installedVersions.containsKey(packageName);

	}
	
	/**
	 * Rebuilds the map in place, so every holder of the public reference sees the new contents; a
	 * null list from the package manager leaves the previous contents untouched.
	 */
	public static void refreshInstalledPackages() {
		final List<PackageInfo> packs = getPackageManager2()
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		if (packs != null) {
			if (installedVersions == null) {
				installedVersions = new HashMap<String, Integer>();
			}
			// Clearing first drops packages removed since the last refresh.
			installedVersions.clear();
			for (final PackageInfo packageInfo : packs) {
				installedVersions.put(packageInfo.packageName,
						packageInfo.versionCode);
			}
		}
	}
	
	private static AlertDialog.Builder buildDialog(final Context context,
			final int title, final Integer okId,
			final OnClickListener okListener, final Integer cancelId,
			final OnClickListener cancelListener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// okId is unboxed for setPositiveButton(int, ...), so it must not be null; the negative
		// button is added only when both its id and its listener are given.
		builder.setPositiveButton(okId, okListener);
		if (cancelId != null && cancelListener != null) {
			builder.setNegativeButton(cancelId, cancelListener);
		}
		return builder;
	}

	private static AlertDialog createDialog(final Context context,
			final int title, final int message, final Integer okId,
			final OnClickListener okListener, final Integer cancelId,
			final OnClickListener cancelListener) {
		// The message here is a string resource id, while createMessageDialog takes a literal
		// string; both build on buildDialog.
		return buildDialog(context, title, okId, okListener, cancelId,
				cancelListener).setMessage(message).create();
	}

	private static AlertDialog createMessageDialog(final Context context,
			final int title, final String message, final Integer positiveId,
			final OnClickListener positiveListener, final Integer negativeId,
			final OnClickListener negativeListener) {
		return buildDialog(context, title, positiveId, positiveListener,
				negativeId, negativeListener).setMessage(message).create();
	}

	private static AlertDialog createListDialog(final Context context,
			final int title, final String[] items,
			final DialogInterface.OnClickListener listener) {
		// The items are shown as a list, and each tap goes to listener with the index of the
		// tapped item.
		return new AlertDialog.Builder(context).setTitle(title)
				.setItems(items, listener).setNegativeButton(null, null)
				.create();
	}
	
	
	public static Drawable getAppIcon(String packageName) {
		Drawable ico = null;
		// Returns null for an empty name or for a package that is not installed.
		if (!TextUtils.isEmpty(packageName)) {
			PackageManager pm = getPackageManager2();
			try {
				ico = pm.getApplicationIcon(pm.getApplicationInfo(packageName,
						PackageManager.GET_META_DATA));
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return ico;
	}
	
	
	  public static void scheduleDelayedTask(final Context context) {
		    // Each call creates its own Timer, and the task runs once after 100 ms on that Timer's
		    // background thread rather than on the main thread.
		    Timer timer = new Timer();
		    TimerTask task = new SoftInputToggleTask(context);
		    timer.schedule( task, 100);

		  }
	
	
	private static boolean isWifiOrDataConnected(Context context) {

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Wi-Fi state is derived from the supplicant state and then judged by isConnectedState, so
		// states partway through connecting count as connected.
		DetailedState detailedState = WifiInfo.getDetailedStateOf(wifiInfo
				.getSupplicantState());
		boolean isWifiConnect = isConnectedState(detailedState);

		if (isWifiConnect) {
			return true;
		}

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		int state = telephonyManager.getDataState();

		// The second test widens the first: any data state other than DATA_DISCONNECTED counts,
		// such as DATA_CONNECTING or DATA_SUSPENDED, matching isMobileDataAvailable rather than
		// isMobileDataConnected.
		boolean isDataConnected = state == TelephonyManager.DATA_CONNECTED;
		if (!isDataConnected) {
			isDataConnected = state != TelephonyManager.DATA_DISCONNECTED;
		}
		// isWifiConnect is always false here, so the result is the data test alone.
		return isWifiConnect || isDataConnected;
	}

	private static boolean isWifiConnected(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		DetailedState detailedState = WifiInfo.getDetailedStateOf(wifiInfo
				.getSupplicantState());
		boolean isConnected = isConnectedState(detailedState);

		return isConnected;
	}

	private static boolean isMobileDataConnected(Context context) {

		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		int state = mTelephonyManager.getDataState();

		// Stricter than isMobileDataAvailable: only DATA_CONNECTED counts.
		return state == TelephonyManager.DATA_CONNECTED;
	}

	private static boolean isMobileDataAvailable(Context context) {
		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int state = mTelephonyManager.getDataState();
		// Any state other than DATA_DISCONNECTED counts, so connecting and suspended data are
		// reported as available.
		boolean connected = state != TelephonyManager.DATA_DISCONNECTED;

		return connected;

	}

	private static boolean isConnectedState(DetailedState detailedState) {

		boolean isWifiConnect = false;

		// True for CONNECTED and for every state outside the four listed, such as AUTHENTICATING
		// or OBTAINING_IPADDR; only DISCONNECTED, FAILED, IDLE and SCANNING give false.
		if (detailedState == DetailedState.CONNECTED) {
			isWifiConnect = true;
		} else if ((detailedState != DetailedState.DISCONNECTED)
				&& (detailedState != DetailedState.FAILED)
				&& (detailedState != DetailedState.IDLE)
				&& (detailedState != DetailedState.SCANNING)) {

			isWifiConnect = true;
		}

		return isWifiConnect;
	}
	
	public static String generateRequestId() {
		// The id depends only on the current time: it is the hex digest of the decimal millisecond
		// value, characters 4 to 19, sixteen in all, so two calls in the same millisecond return
		// the same id.
		long generateTime = System.currentTimeMillis();
		String content = String.valueOf(generateTime);
		String uniqueId = AppUtils.md5Hex(content);
		return uniqueId.substring(4, 20);
	}
}
