/*
 * Picks an app to open a local file with and, when no handler is settled, shows a list of choices.
 * The static openFile first asks the package manager for a default handler of the file's MIME
 * type. It then falls back to a saved per-extension choice among the given candidates, and only if
 * both fail does it start this activity with the path and candidate list as extras. The activity
 * builds its list from those candidates plus recommended apps, and a chosen entry is opened
 * through openWith or, for URL entries, after a network check. Text-like MIME types are rewritten
 * to text/plain before launching, and defaultAppCache is static, shared by every instance and
 * every static helper.
 */
package com.qihoo.explorer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.cleandroid.sdk.plugins.SharedPreferencesImpl;
import com.qihoo.explorer.imageloader.AsyncImageLoader;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MimeTypes;
import com.qihoo.explorer.util.NetworkUtils;
import com.qihoo.explorer.util.ItemInfo;
import com.qihoo.explorer.util.RecommendedApps;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 系统默认打开方式界面
 */
public class FileOpenWayActivity extends Activity {
	
	private List<OpenWayItem> 	openWayList;
	OpenWayAdapter 				adapter;
	ListView 					listView;
	CheckBox 					setDefaultCheckBox;
	TextView					setDefaultText;
	private Button 				openButton;
	String 						filePath;
	public 	AsyncImageLoader 		fileOpener;
	/**
	 * Both listeners are built at field initialization with a reference to this activity, before
	 * onCreate has set filePath or the list.
	 */
	private View.OnClickListener     itemClickListener = new OpenWayChoiceListener(this);
	private View.OnClickListener  	openClickListener = new OpenWayConfirmListener(this);
	
	/**
	 * Maps a file extension to the stored "package|activity" string of its saved default app;
	 * being static, it lives for the whole process.
	 */
	static HashMap<String, String> defaultAppCache = new HashMap<String, String>();
	
	
	 /**
     * 打开选择打开方式界面
     * @param context
     * @param filePath
     * @param appList
     */
    private static void startChooser(Context context, String filePath, ArrayList<ResolveInfo> appList) {
    	// Uses the same extra keys, "path" and "appList", that onCreate and loadOpenWays read
    	// back.
    	Intent intent = new Intent(context, FileOpenWayActivity.class);
		intent.putExtra("path", filePath);
		if (appList != null) {
			intent.putParcelableArrayListExtra("appList", appList);
		}
		context.startActivity(intent);
    }

	/**
	 * Tries three ways in order and stops at the first that works: the system's default handler
	 * for the MIME type, the saved default among appList, and the chooser activity. Launch
	 * failures never propagate; each is turned into a toast, with a separate message for a
	 * SecurityException.
	 */
	public static void openFile(Context context, String filePath, ArrayList<ResolveInfo> appList) {
		try {
			ResolveInfo info = null;
			Intent openIntent = new Intent();
			openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			openIntent.setAction(Intent.ACTION_VIEW);
			File file = new File(filePath);
			String type = MimeTypes.getMimeType(FileUtils.extractExtension(file.getName()));
			if (type != null && !type.equals("")) {
				// For example, a type "application/rtf" ends with "/rtf", one of the listed names,
				// so the intent is resolved as text/plain instead.
				if (matchesPattern(
		                        "txt_TXT|bat_BAT|bas_BAS|prg_PRG|cmd_CMD|rtf_RTF|ini_INI|log_LOG|dat_DAT|bin_BIN|hex_HEX|lrcx_LRCX|epub_EPUB|umd_UMD", type)) {
					type = "text/plain";
		        } 
				openIntent.setDataAndType(Uri.fromFile(file), type);
				info = context.getPackageManager().resolveActivity(openIntent, PackageManager.MATCH_DEFAULT_ONLY);
			}
			// A resolved package named "android" is the platform's own resolver, returned when no
			// single default exists. That result, and one fixed package/activity pair, are treated
			// as having no default.
			if (info != null && info.activityInfo.packageName.compareToIgnoreCase("android") != 0 && !isQqJumpActivity(info)) {
				
			} else {
				info = null;
			}
			if (info == null) {
				// Only consulted when no usable system default was found, so a saved choice never
				// overrides one.
				info = findSavedApp(filePath, appList);
			}
			if (info != null) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
				// Unlike the lookup above, this also maps text/html to text/plain, so an HTML file
				// is resolved by its own type but launched as plain text.
				String t = MimeTypes.getMimeType(FileUtils.extractExtension(filePath));
				
		        if (t != null && (t.equals("text/html") || matchesPattern(
		                        "txt_TXT|bat_BAT|bas_BAS|prg_PRG|cmd_CMD|rtf_RTF|ini_INI|log_LOG|dat_DAT|bin_BIN|hex_HEX|lrcx_LRCX|epub_EPUB|umd_UMD", t))) {
		            t = "text/plain";
		        }
				
				intent.setDataAndType(Uri.fromFile(new File(filePath)), t);
				context.startActivity(intent);
			} else {
				// The chooser receives the path and, when given, the candidate list it shows. Like the
				// intents above it may be started from a context that is not an activity.
				Intent intent = new Intent(context, FileOpenWayActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("path", filePath);
				if (appList != null) {
					intent.putParcelableArrayListExtra("appList", appList);
				}
				context.startActivity(intent);
			}
		} catch (android.content.ActivityNotFoundException e) {
			// ActivityNotFoundException and any other exception give the same message; only
			// SecurityException, handled below, gets its own.
			AndroidUtils.showToast(context, R.string.download_file_complete_open_failed);
		}  catch (SecurityException e) {
			AndroidUtils.showToast(context, R.string.activity_not_exported);
		} catch (Exception e) {
			AndroidUtils.showToast(context, R.string.download_file_complete_open_failed);
		}
	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_open_way);
		fileOpener = new AsyncImageLoader();
		// 获取打开文件的路径
		if (getIntent().getStringExtra("path") != null) {
			filePath = getIntent().getStringExtra("path");
		}
		
		loadOpenWays();
		
		// With no candidates and no recommended apps there is nothing to choose, so the activity
		// closes right after showing the toast.
		if (openWayList == null || openWayList.size() == 0) {
			AndroidUtils.showToast(this, R.string.download_file_complete_open_failed);
			finish();
		} else {
			setupListView();
		}
	}
	
	@SuppressLint("DefaultLocale")
	private void loadOpenWays() {
		
		//获取打开方式列表
		openWayList = new ArrayList<OpenWayItem>();
		
		HashMap<String, Boolean> packageSet = new HashMap<String, Boolean>();
		if (getIntent().getParcelableArrayListExtra("appList") != null) {
			List<ResolveInfo> appList = getIntent().getParcelableArrayListExtra("appList");
			if (appList != null) {
				for (ResolveInfo app : appList) {
					openWayList.add(new ResolveOpenWayItem(this, this, app));
					// Package names are lowercased so the recommended-app check below is
					// case-insensitive. Duplicate candidates still each get a list entry.
					packageSet.put(app.activityInfo.packageName.toLowerCase(), true);
				}
			}
		}
		
		List<ItemInfo> recommendApps = RecommendedApps.getAppsByExt(FileUtils.extractExtension(filePath));
		if (recommendApps != null) {
			for (ItemInfo recommendApp : recommendApps) {
				// A recommended app is skipped when its author equals a listed package, ignoring
				// case. For example, a candidate "com.example.reader" hides a recommendation whose
				// author is "COM.EXAMPLE.READER".
				if (!packageSet.containsKey(recommendApp.author.toLowerCase())) {
					openWayList.add(new UrlOpenWayItem(this, recommendApp.title, recommendApp.url, recommendApp.description,
							recommendApp.extra, recommendApp.tag));
				}
			}
		}
	}
	
	private void setupListView() {
		listView = (ListView) findViewById(R.id.listView);
		// 创建ListView
		adapter = new OpenWayAdapter(this,this, openWayList , itemClickListener);
		listView.setAdapter(adapter);
		// 设置默认打开方式Checkbox
		setDefaultCheckBox = (CheckBox) findViewById(R.id.chk_set_default);
		setDefaultText = (TextView) findViewById(R.id.tv_set_default);
		
		// The "set default" checkbox is enabled only when the selected entry is an installed app
		// that is not already the default. URL entries and the current default leave it unchecked
		// and disabled.
		if (!isUsableOpenWay((OpenWayItem) adapter.getItem(adapter.getSelectedIndex()))) {
			setDefaultCheckBox.setChecked(false);
			setDefaultCheckBox.setEnabled(false);
			setDefaultText.setEnabled(false);
		} else {
			setDefaultCheckBox.setEnabled(true);
			setDefaultText.setEnabled(true);
		}
		// 确定按钮
		openButton = (Button) findViewById(R.id.open_file);
		openButton.setOnClickListener(openClickListener);
	}
	
	/**
	 * Repeats the first stage of openFile without launching anything. It returns the resolved
	 * handler, or null when the type is unknown or only the platform resolver or the excluded pair
	 * answers.
	 */
	private static ResolveInfo findDefaultHandler(Context context, String filePath) {
		Intent openIntent = new Intent();
		openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		openIntent.setAction(Intent.ACTION_VIEW);
		File file = new File(filePath);
		String type = MimeTypes.getMimeType(FileUtils.extractExtension(file.getName()));
		if (type != null && !type.equals("")) {
			if (matchesPattern(
	                        "txt_TXT|bat_BAT|bas_BAS|prg_PRG|cmd_CMD|rtf_RTF|ini_INI|log_LOG|dat_DAT|bin_BIN|hex_HEX|lrcx_LRCX|epub_EPUB|umd_UMD", type)) {
				type = "text/plain";
	        } 
			openIntent.setDataAndType(Uri.fromFile(file), type);
			ResolveInfo info = context.getPackageManager().resolveActivity(openIntent, PackageManager.MATCH_DEFAULT_ONLY);
			if (info != null && info.activityInfo.packageName.compareToIgnoreCase("android") != 0 && !isQqJumpActivity(info)) {
				return info;
			}
		}
		return null;
	}
	
	/**
	 * Returns the candidate whose "package|activity" matches the preference stored for this file's
	 * extension, or null when the list is empty or nothing matches.
	 */
	private static ResolveInfo findSavedApp(String filePath, List<ResolveInfo> appList) {
		if (appList == null || appList.size() == 0) {
			return null;
		}
		
		String ext = FileUtils.extractExtension(filePath);
		String key = defaultAppCache.get(ext);
		if (key == null) {
			Context context = QihooApplication.getAppContext();
			key = "file_open_default_app_" + ext;
			SharedPreferencesImpl prefs = new SharedPreferencesImpl(context);
			key = prefs.getDefaultSharedPreferences().getString(key, "");
			// The value is cached even when empty, so a preference written later is not seen here
			// until the process restarts (the chooser's own "set default" updates the cache too).
			defaultAppCache.put(ext, key);
		}
		for (ResolveInfo app : appList) {
			// Entries are compared as "package|activity" ignoring case. For example,
			// "com.a.viewer|com.a.viewer.Main" matches a stored "COM.A.VIEWER|com.a.viewer.main";
			// an unset preference reads as empty and matches no entry.
			if (key.compareToIgnoreCase(app.activityInfo.packageName + "|" + app.activityInfo.name) == 0) {
				return app;
			}
		}
		
		return null;
	}
	
	/**
	 * Rejects null entries, URL entries, and the entry already marked as default.
	 */
	static boolean isUsableOpenWay(OpenWayItem way) {
		return way != null && !(way instanceof UrlOpenWayItem) && !way.isDefault();
	}
	
	/**
	 * On Wi-Fi the choice goes ahead at once, on mobile data the user is asked first, and with
	 * neither a toast reports there is no network.
	 */
	private void openWithConfirm(final OpenWayItem way) {
		OpenWayCallback callback = new AppChoiceCallback(this, way);
		if (NetworkUtils.isNetworkType(ConnectivityManager.TYPE_WIFI)) {
			callback.onConfirm();
		} else if (NetworkUtils.isNetworkType(ConnectivityManager.TYPE_MOBILE)) {
			showMobileNetDialog(this, callback);
		}else {
			AndroidUtils.showToast(this, R.string.network_disabled);
		}
	}
	
	final void openWith(final OpenWayItem way) {
		Intent openIntent = new Intent();
		openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		openIntent.setAction(Intent.ACTION_VIEW);
		if (way instanceof UrlOpenWayItem) {
			// For URL entries the address is taken from getPackageName and opened as a plain VIEW
			// intent, without the file.
			Uri uri = Uri.parse(way.getPackageName());
			openIntent.setData(uri);
		} else {
			way.configureIntent(openIntent);
			// 设置文件打开方式
			String type = MimeTypes.getMimeType(FileUtils.extractExtension(filePath));
		
			 if (type != null && (type.equals("text/html") || matchesPattern(
		                        "txt_TXT|bat_BAT|bas_BAS|prg_PRG|cmd_CMD|rtf_RTF|ini_INI|log_LOG|dat_DAT|bin_BIN|hex_HEX|lrcx_LRCX|epub_EPUB|umd_UMD", type))) {
		            type = "text/plain";
		     }
			
			openIntent.setDataAndType(Uri.fromFile(new File(filePath)), type);
		}
		
		try {
			// Only ActivityNotFoundException is caught here; other launch errors reach the caller.
			startActivity(openIntent);
		} catch (android.content.ActivityNotFoundException e) {
			AndroidUtils.showToast(this, R.string.sys_not_suport);
		}
	}
	
	final void openAndFinish(final OpenWayItem way) {
		// URL entries go through the same network check as openWithConfirm and leave the activity
		// open. Other entries are launched, and the chooser closes straight away whether or not
		// the launch succeeded.
		if (way instanceof UrlOpenWayItem) {
			OpenWayCallback callback = new AppChoiceCallback(this, way);
			if (NetworkUtils.isNetworkType(ConnectivityManager.TYPE_WIFI)) {
				callback.onConfirm();
			} else if (NetworkUtils.isNetworkType(ConnectivityManager.TYPE_MOBILE)) {
				showMobileNetDialog(this, callback);
			} else {
				AndroidUtils.showToast(this, R.string.network_disabled);
			}
		} else {
			openWith(way);
			finish();
		}
	}
	
	/**
	 * Launches the file in one explicit activity and lets any launch exception propagate to the
	 * caller.
	 */
	private static void openWithComponent(Context context, String filePath, ResolveInfo info) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		String t = MimeTypes.getMimeType(FileUtils.extractExtension(filePath));
        if (t != null && (t.equals("text/html") || matchesPattern(
                        "txt_TXT|bat_BAT|bas_BAS|prg_PRG|cmd_CMD|rtf_RTF|ini_INI|log_LOG|dat_DAT|bin_BIN|hex_HEX|lrcx_LRCX|epub_EPUB|umd_UMD", t))) {
            t = "text/plain";
        }
		intent.setDataAndType(Uri.fromFile(new File(filePath)), t);
		context.startActivity(intent);
	}
	
	/**
	 * The pattern lists names separated by "|" (each with its case variants joined by "_"); a
	 * value matches when it is one of them or a MIME type whose subtype is one of them.
	 */
	private static boolean matchesPattern(String pattern, String value) {
		// Splitting on both separators makes each case variant its own name. For example,
		// "txt_TXT|log_LOG" yields txt, TXT, log and LOG, so "text/log" matches through "log".
		for (String name : pattern.split("[|_]")) {
			if (value.equals(name) || value.endsWith("/" + name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches one fixed package and activity pair, compared ignoring case; null input gives false.
	 */
	private static boolean isQqJumpActivity(ResolveInfo info) {
		return info != null && info.activityInfo.packageName.compareToIgnoreCase("com.tencent.mobileqq") == 0
				&& info.activityInfo.name.compareToIgnoreCase("com.tencent.mobileqq.activity.JumpActivity") == 0;
	}

	/**
	 * Both buttons wrap the same callback, so the callback decides what confirming or dismissing
	 * does.
	 */
	private static void showMobileNetDialog(Context context, OpenWayCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.warn_mobile_net);
		builder.setTitle(R.string.alert);
		builder.setPositiveButton(R.string.sure, new DialogConfirmListener(callback));
		builder.setNegativeButton(R.string.cancel, new DialogDismissListener(callback));
		builder.create().show();
	}
}
