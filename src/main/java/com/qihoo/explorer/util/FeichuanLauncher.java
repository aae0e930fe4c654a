/*
 * Builds the function entries for each CategoryType, seeds their default order in preferences, and
 * opens the activities behind some categories. It also launches or downloads the external app
 * named by FEICHUAN_PACKAGE. The first time createFuncModel is asked for a file-type category, it
 * registers a FileCategory in the shared BrowseCategoryFragment.categoryInfoMap. initGuideConfig
 * writes the default positions into CommonConfigPrefs once, guarded by a boolean flag.
 * openFeichuan starts the app when it is installed; otherwise it downloads on Wi-Fi, asks first on
 * mobile data through a dialog whose positive button is DownloadConfirmListener, and shows a toast
 * when there is no network.
 */
package com.qihoo.explorer.util;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.qihoo.explorer.AlbumActivity;
import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.constants.CategoryType;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.history.HistoryActivity;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.model.FuncModel;
import com.qihoo.explorer.recycle.RecycleManagerActivity;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;

import java.io.File;
import java.util.HashMap;

public final class FeichuanLauncher{

    /**
     * Source address handed to ApkDownloadTask by downloadFeichuan.
     */
    private static final String UPDATE_URL = "http://update.example/feichuan_update_check.html?c=explorer&sdk=15";
    
    private static final String FEICHUAN_PACKAGE = "com.qihoo360.feichuan";
    /**
     * The download target is SdkConfig.storageRoot followed directly by a hidden directory name, a
     * separator and the file name. No separator is added after storageRoot.
     */
    private static final String FEICHUAN_APK_PATH = new StringBuilder()
    												.append(SdkConfig.storageRoot)
    												.append(".360explorer")
    												.append(File.separator)
    												.append("feichuan.apk").toString();
    
    /**
     * Returns a FuncModel holding the category's icon, label, type and the caller's index, or null
     * for a type that matches no branch. ARCHIVE, AUDIO, DOCUMENT, IMAGE, VIDEO and DOWNLOAD first
     * add a FileCategory to the shared map when their key is absent, so repeated calls keep the
     * first entry. RECYCLE_BIN, HISTORY and APPFILE add nothing to the map.
     */
    public static FuncModel createFuncModel(CategoryType type, int index) {
		Context context = QihooApplication.getAppContext();
		FuncModel funcModel = null;
		// This is a reference to the fragment's static map, not a copy, so entries added here are
		// visible to BrowseCategoryFragment.
		HashMap<FileCategory2, FileCategory> categoryInfoMap = BrowseCategoryFragment.categoryInfoMap;

		if (CategoryType.ARCHIVE == type) {
			if (!categoryInfoMap.containsKey(FileCategory2.ARCHIVE)) {
				categoryInfoMap.put(FileCategory2.ARCHIVE, new FileCategory(context.getString(R.string.category_archive), R.drawable.c_icon_archive, FileCategory2.ARCHIVE));
			}
			funcModel = new FuncModel(R.drawable.c_icon_archive, context.getString(R.string.category_archive), type, index);
		} else if (CategoryType.AUDIO == type) {
			if (!categoryInfoMap.containsKey(FileCategory2.AUDIO)) {
				categoryInfoMap.put(FileCategory2.AUDIO, new FileCategory(context.getString(R.string.category_audio), R.drawable.c_icon_audio, FileCategory2.AUDIO));
			}
			funcModel = new FuncModel(R.drawable.c_icon_audio, context.getString(R.string.category_audio), type, index);

		} else if (CategoryType.DOCUMENT == type) {

			if (!categoryInfoMap.containsKey(FileCategory2.DOCUMENT)) {
				categoryInfoMap.put(FileCategory2.DOCUMENT, new FileCategory(context.getString(R.string.category_document), R.drawable.c_icon_document, FileCategory2.DOCUMENT));
			}
			funcModel = new FuncModel(R.drawable.c_icon_document, context.getString(R.string.category_document), type, index);

		} else if (CategoryType.IMAGE == type) {

			if (!categoryInfoMap.containsKey(FileCategory2.IMAGE)) {
				categoryInfoMap.put(FileCategory2.IMAGE, new FileCategory(context.getString(R.string.category_image), R.drawable.c_icon_image, FileCategory2.IMAGE));
			}
			funcModel = new FuncModel(R.drawable.c_icon_image, context.getString(R.string.category_image), type, index);

		} else if (CategoryType.VIDEO == type) {

			if (!categoryInfoMap.containsKey(FileCategory2.VIDEO)) {
				categoryInfoMap.put(FileCategory2.VIDEO, new FileCategory(context.getString(R.string.category_video), R.drawable.c_icon_video, FileCategory2.VIDEO));
			}
			funcModel = new FuncModel(R.drawable.c_icon_video, context.getString(R.string.category_video), type, index);

		}  else if (CategoryType.RECYCLE_BIN == type) {

			funcModel = new FuncModel(R.drawable.c_icon_recycle_bin, context.getString(R.string.recycle_name), type, index);

		} else if (CategoryType.HISTORY == type) {
			funcModel = new FuncModel(R.drawable.c_icon_recent, context.getString(R.string.history_name), type, index);

		}else if (CategoryType.DOWNLOAD == type) {
			if (!categoryInfoMap.containsKey(FileCategory2.DOWNLOAD)) {
				categoryInfoMap.put(FileCategory2.DOWNLOAD, new FileCategory(context.getString(R.string.category_download), R.drawable.c_icon_download, FileCategory2.DOWNLOAD));
			}
			// The map entry uses the category_download label, while the FuncModel uses
			// download_name.
			funcModel = new FuncModel(R.drawable.c_icon_download, context.getString(R.string.download_name), type, index);

		} else if (CategoryType.APPFILE == type) {


			funcModel = new FuncModel(R.drawable.c_icon_appfile, context.getString(R.string.appfile_name), type, index);
		}

		return funcModel;
	}
    
   
    /**
     * Runs only while the flag is false. It stores positions as strings keyed by String.valueOf of
     * each CategoryType: audio 0, video 1, image 2, document 3, archive 4, download 5, recycle bin
     * 6, history 7, app files 8.
     */
    public static void initGuideConfig() {
	    	if (!isGuideInited()) {
	    		getPreferenceStore().putString(String.valueOf(CategoryType.AUDIO), "0");
	    		getPreferenceStore().putString(String.valueOf(CategoryType.VIDEO), "1");
	    		getPreferenceStore().putString(String.valueOf(CategoryType.IMAGE), "2");
	    		getPreferenceStore().putString(String.valueOf(CategoryType.DOCUMENT), "3");
	    		getPreferenceStore().putString(String.valueOf(CategoryType.ARCHIVE), "4");
	    		getPreferenceStore().putString(String.valueOf(CategoryType.DOWNLOAD), "5");
	    		getPreferenceStore().putString(String.valueOf(CategoryType.RECYCLE_BIN), "6");
	    		getPreferenceStore().putString(String.valueOf(CategoryType.HISTORY), "7");
	    		getPreferenceStore().putString(String.valueOf(CategoryType.APPFILE), "8");
	    		// This key must match the one read in isGuideInited, or the defaults are written
	    		// on every call.
	    		getPreferenceStore().putBoolean("inited_guide_config_5_0", true);
	    	}
    }
    
    
    public static void openFeichuan(Context context){
		 
    		 if (isPackageInstalled(context, FEICHUAN_PACKAGE)) {
						startFeichuanApp(context);
			 } else {
				
				 // Wi-Fi is tested first, so the mobile-data prompt is reached only when the Wi-Fi
				 // check is false.
				 if (NetworkUtils.isNetworkType(ConnectivityManager.TYPE_WIFI)) {
						// start download
						downloadFeichuan(context);
					} else if (NetworkUtils.isNetworkType(ConnectivityManager.TYPE_MOBILE)) {
						showMobileNetWarning(context);
					} else {
						AppUtils.showToast(context, R.string.network_disabled);
					}
				 
				 
			 }
		
	
    }

	/**
	 * Starts AlbumActivity for IMAGE, RecycleManagerActivity for RECYCLE_BIN and HistoryActivity
	 * for HISTORY, using the given context.
	 */
	public static void openCategory(CategoryType type, Context context) {
		if (CategoryType.ARCHIVE == type) {
			
		} else if (CategoryType.AUDIO == type) {

		} else if (CategoryType.DOCUMENT == type) {

		} else if (CategoryType.IMAGE == type) {
			Intent intent = new Intent(context,AlbumActivity.class);
			context.startActivity(intent);
		} else if (CategoryType.VIDEO == type) {

		} else if (CategoryType.RECYCLE_BIN == type) {
			Intent intent = new Intent(context,RecycleManagerActivity.class); 
			context.startActivity(intent);
		} else if (CategoryType.HISTORY == type) {
			Intent intent = new Intent(context,HistoryActivity.class); 
			context.startActivity(intent);
		}else if (CategoryType.DOWNLOAD == type) {

		} else if (CategoryType.APPFILE == type) {


		}
	}
    
    /**
     * getPackageInfo throws NameNotFoundException for an absent package. The empty catch leaves
     * packageInfo null, so that case returns false.
     */
    private static boolean isPackageInstalled(Context context, String pkgName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packageInfo != null;
	}
    
    public static CommonConfigPrefs getPreferenceStore() {
		return  CommonConfigPrefs.getInstance();
	}
   
    /**
     * Launches the package's ".MainActivity" through an explicit component. If no such activity
     * exists, the ActivityNotFoundException becomes a toast instead of a crash.
     */
    private static void startFeichuanApp(Context context){
    	 try {
             Intent intent = new Intent();
             intent.setComponent(new ComponentName(FEICHUAN_PACKAGE, FEICHUAN_PACKAGE + ".MainActivity"));
             context.startActivity(intent);
         } catch (android.content.ActivityNotFoundException e) {
             AppUtils.showToast(context, R.string.feichuan_start_err);
         }
    }
    
    
     /**
      * Defaults to false, so a fresh preference store lets initGuideConfig write its defaults.
      */
     private static boolean isGuideInited() {

		return getPreferenceStore().getBoolean("inited_guide_config_5_0", false);
	}
     
    
    /**
     * Uses the same network branching as the not-installed path of openFeichuan.
     */
    private static void showNetworkDialog(Context context){
    	if (NetworkUtils.isNetworkType(ConnectivityManager.TYPE_WIFI)) {
			// start download
			downloadFeichuan(context);
		} else if (NetworkUtils.isNetworkType(ConnectivityManager.TYPE_MOBILE)) {
			showMobileNetWarning(context);
		} else {
			AppUtils.showToast(context, R.string.network_disabled);
		}
    }
    
    /**
     * Package-private so that DownloadConfirmListener can call it. The title is set before
     * execute, so the task has it from the start.
     */
    static void downloadFeichuan(Context ctx){
    	
    	ApkDownloadTask downloadTask = new ApkDownloadTask(ctx, UPDATE_URL, FEICHUAN_APK_PATH);
        downloadTask.setTitle(ctx.getString(R.string.feichuan_downloading));
        downloadTask.execute();
    	
    }
    
    /**
     * Asks before downloading over mobile data. The positive button closes the dialog and
     * downloads through DownloadConfirmListener, and the negative button only dismisses it.
     */
    private static void showMobileNetWarning(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.warn_mobile_net);
		builder.setTitle(R.string.alert);
		builder.setPositiveButton(R.string.sure, new DownloadConfirmListener(context));
		builder.setNegativeButton(R.string.cancel, new DismissClickListener());
		AlertDialog downloadDialog = builder.create();
		downloadDialog.show();
	}

	
}
