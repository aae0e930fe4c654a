/*
 * Keeps process-wide SDK settings in mutable static fields and reads values from them and from the
 * Android environment. Paths, build tags and the log switch are public statics that callers may
 * overwrite, and logDir is built once from storageRoot and appDirName when the class loads. App
 * version, device id and device model are read through the Context from YunpanApplication on first
 * use and then kept in private caches. Server addresses, tokens and the user qid come from the
 * shared userInfo object, with an empty string whenever a link in the chain is null or empty.
 * Lookup failures are written through FileLogger rather than thrown.
 */
package com.qihoo.yunpan.sdk.android.config;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.yunpan.sdk.android.http.group.model.GroupDownloadFile;
import com.qihoo.yunpan.sdk.android.http.model.DownloadFileInfo;
import com.qihoo.yunpan.sdk.android.http.model.SyncGetAddrInfo;
import com.qihoo.yunpan.sdk.android.http.model.YunpanUserInfo;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.model.IYunpanInterface;
import com.qihoo.yunpan.sdk.android.util.FileLogger;
import com.qihoo.yunpan.sdk.android.util.Md5Hasher;

import java.io.File;

/**
 * Description:<br>
 * 向外提供的sdk内部配置选项。<BR>
 */
public final class SdkConfig {
    /**
     * Returned by the version name, device id and model getters when nothing usable is found; it
     * is never cached, so the next call tries the lookup again.
     */
    public static final String UNKNOWN_VALUE = "unkown";
    
	/**
	 * sdk文件存储根目录
	 */
	public static String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

	/**
	 * 平台名称
	 */
	public static String platformName = "android_sdk";

	/**
	 * 用于拼装在sdk路径之后，用于存储下载的文件等。
	 */
	public static String appDirName = "yunpan_sdk";
	
	/**
	 * 额外的tag
	 */
	public static String extraTag = "";
	
	/**
	 * 后缀标记buildno
	 */
	public static String extraSuffix = "";
	
	/**
	 * version_hash
	 */
	public static String buildHash = "f1e1d72f8";
	
	/**
	 * build_flag
	 */
	public static String buildFlag = "1";

	/**
	 * 产品名称
	 */
	public static String productName = "360cloud_mobile";
	
	/**
	 * APP版本号
	 */
	private static int cachedVersionCode = -1;

    /**
     * 日志所在目录
     */
    public static String logDir = storageRoot + "." + appDirName + File.separator+".log"
            +File.separator;
    
	/**
	 * 日志是否开启
	 */
	public static boolean logEnabled = false;

	/**
	 * APP版本名
	 */
	private static String cachedVersionName = "";

	/**
	 * 设备id
	 */
	private static String cachedDeviceId = "";

	/**
	 * 额外信息
	 */
	public static String extraInfo = "";

	/**
	 * 设备型号
	 */
	private static String cachedDeviceModel = "";

	/**
	 * 当前用户的sdk信息
	 */
	public static YunpanUserInfo userInfo = new YunpanUserInfo();

	/**
	 * 接口默认实现
	 */
	private static IYunpanInterface yunpanInterface = null;

	/**
	 * 错误编码md5
	 */
	private static ErrorContentHash errorHash = null;

	/**
	 * @return appversion code
	 */
	@SuppressWarnings("boxing")
    private static int getCachedVersionCode() {
  	  	try {
  	  		// A negative value means the code has not been read yet, since the field starts at -1;
  	  		// once a versionCode is stored, later calls skip the package manager.
  	  		if (cachedVersionCode < 0){
    	  		// With no Context, or a null PackageInfo, the field stays -1, that -1 is returned,
    	  		// and the next call retries.
    	  		Context app = YunpanApplication.getContext();
    	        if (app != null) {
    	            // 获取包管理器
    	            PackageManager pm = app.getPackageManager();
    	            // 获取包信息
    	            PackageInfo pi = pm.getPackageInfo(app.getPackageName(), 0);
    	            if (pi != null) {
        	  			cachedVersionCode = pi.versionCode;
    	            }
    	        }
  	  		}
  	  	} catch (Exception e) {
			// After logging, the method still returns cachedVersionCode, which is -1 if it was
			// never filled.
			FileLogger.logThrowable(e);
  	  		e.printStackTrace();
  	  	}
  	  	return cachedVersionCode;
    }
	
	/**
	 * @return appversion name
	 */
	@SuppressWarnings("boxing")
	public static String getAppVersionName() {
		try {
			// Only a non-empty cached name counts as a hit; an empty one forces a fresh package
			// manager lookup.
			if (cachedVersionName != null && !cachedVersionName.equals("")) {
				return cachedVersionName;
			}
			Context app = YunpanApplication.getContext();
			if (app != null) {
				// 获取包管理器
				PackageManager pm = app.getPackageManager();
				// 获取包信息
				PackageInfo pi = pm.getPackageInfo(app.getPackageName(), 0);
				// A null or empty versionName is not cached, so the method falls through to
				// UNKNOWN_VALUE and retries on the next call.
				if (pi != null && pi.versionName != null && !pi.versionName.equals("")) {
					cachedVersionName = pi.versionName;
					return cachedVersionName;
				}
			}
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		}
		return UNKNOWN_VALUE;
	}

	/**
	 * @return cid
	 */
	private static String getConfigCid() {
		String ret = "";
		// Each link is tested before the next is dereferenced, so a missing config gives ""
		// instead of a NullPointerException.
		if (userInfo != null && userInfo.config != null && userInfo.config.cid != null 
		    && !userInfo.config.cid.equals("")) {
			ret = userInfo.config.cid;
		}
		return ret;
	}
	
	/**
	 * @return api_url
	 */
	public static String getApiUrl() {
		String ret = "";
		// Only the http field of api_url is read; no https variant is consulted.
		if (userInfo != null && userInfo.config != null && userInfo.config.api_url != null && userInfo.config.api_url.http != null 
		    && !userInfo.config.api_url.http.equals("")) {
			ret = userInfo.config.api_url.http;
		}
		return ret;
	}

	/**
	 * @return wapi_url
	 */
	public static String getWapiUrl() {
		String ret = "";
		if (userInfo != null && userInfo.config != null && userInfo.config.wapi_url != null && userInfo.config.wapi_url.http != null 
		    && !userInfo.config.wapi_url.http.equals("")) {
			ret = userInfo.config.wapi_url.http;
		}
		return ret;
	}

	/**
	 * @param isHttps 是否https
	 * @return up url
	 */
	@SuppressWarnings("unused")
	private static String getUpUrl(boolean isHttps) {
		String ret = "";
		if (userInfo != null && userInfo.config != null && userInfo.config.up_url != null) {
			// isHttps picks one field with no cross fallback. With isHttps true, an empty https
			// value and a set http value, the result is still "".
			if (isHttps) {
				if (userInfo.config.up_url.https != null && !userInfo.config.up_url.https.equals("")) {
					ret = userInfo.config.up_url.https;
				}
			} else if (userInfo.config.up_url.http != null && !userInfo.config.up_url.http.equals("")) {
				ret = userInfo.config.up_url.http;
			}
		}
		return ret;
	}

	/**
	 * @param isHttps 是否https
	 * @return q url
	 */
	@SuppressWarnings("unused")
	private static String getQUrl(boolean isHttps) {
		String ret = "";
		if (userInfo != null && userInfo.config != null && userInfo.config.q_url != null) {
			// Same selection as getUpUrl, applied to q_url.
			if (isHttps) {
				if (userInfo.config.q_url.https != null && !userInfo.config.q_url.https.equals("")) {
					ret = userInfo.config.q_url.https;
				}
			} else if (userInfo.config.q_url.http != null && !userInfo.config.q_url.http.equals("")) {
				ret = userInfo.config.q_url.http;
			}
		}
		return ret;
	}
	
	@SuppressWarnings("unused")
	private static String getDlUrl(boolean isHttps) {
		String ret = "";
		if (userInfo != null && userInfo.config != null
				&& userInfo.config.dl_url != null) {
			// Same selection as getUpUrl, applied to dl_url.
			if (isHttps) {
				if (userInfo.config.dl_url.https != null
						&& !userInfo.config.dl_url.https.equals("")) {
					ret = userInfo.config.dl_url.https;
				}
			} else if (userInfo.config.dl_url.http != null
					&& !userInfo.config.dl_url.http.equals("")) {
				ret = userInfo.config.dl_url.http;
			}
		}
		return ret;
	}

	/**
	 * @return center Q
	 */
	public static String getCenterQ() {
		String ret = "";
		if (userInfo != null && userInfo.center != null && userInfo.center.Q != null 
		    && !userInfo.center.Q.equals("")) {
			ret = userInfo.center.Q;
		}
		return ret;
	}

	/**
	 * @return center T
	 */
	public static String getCenterT() {
		String ret = "";
		if (userInfo != null && userInfo.center != null && userInfo.center.T != null 
		    && !userInfo.center.T.equals("")) {
			ret = userInfo.center.T;
		}
		return ret;
	}

	/**
	 * @return login token
	 */
	public static String getLoginToken() {
		String ret = "";
		// The token sits four levels deep, so the chain of null checks guards every step down to
		// it.
		if (userInfo != null && userInfo.loginInfo != null && userInfo.loginInfo.data != null 
			&& userInfo.loginInfo.data.token != null && !userInfo.loginInfo.data.token.equals("")) {
			ret = userInfo.loginInfo.data.token;
		}
		return ret;
	}

	/**
	 * @return download file url
	 */
	public static String getDownloadFileUrl(DownloadFileInfo fileinfo) {
		// Starts from the API base so that a file without addresses still yields a URL, though
		// that URL is "" if no config is loaded.
		String ret = getApiUrl();
		if (fileinfo != null && (fileinfo.url != null || fileinfo.proxy != null)) {
  		// The proxy wins over the direct url. With proxy "p" and url "u" the result is "p". With
  		// proxy "" and url "u" it is "u". With both empty it stays the API URL.
  		if (fileinfo.proxy != null && !fileinfo.proxy.equals("")) {
  			ret = fileinfo.proxy;
  		} else if (fileinfo.url != null && !fileinfo.url.equals("")) {
  			ret = fileinfo.url;
  		}
		}
		return ret;
	}

	/**
	 * @return download file url
	 */
	public static String getGroupDownloadUrl(GroupDownloadFile fileinfo) {
		String ret = getApiUrl();
		if (fileinfo != null && (fileinfo.url_1 != null || fileinfo.url_2 != null)) {
  		// url_1 takes priority over url_2. Empty strings are skipped the same way as nulls, and
  		// the API URL remains when both are empty.
  		if (fileinfo.url_1 != null && !fileinfo.url_1.equals("")) {
  			ret = fileinfo.url_1;
  		} else if (fileinfo.url_2 != null && !fileinfo.url_2.equals("")) {
  			ret = fileinfo.url_2;
  		}
		}
		return ret;
	}

	/**
	 * @return user qid
	 */
	public static String getUserQid() {
		String ret = "";
		if (userInfo != null && userInfo.center != null && userInfo.center.user != null && userInfo.center.user.qid != null 
			&& !userInfo.center.user.qid.equals("")) {
			ret = userInfo.center.user.qid;
		}
		return ret;
	}
	
    /**
     * @param fileinfo SyncGetAddrInfo
     * @return 同步上传或报道proxy url
     */
    public static String getSyncProxyUrl(SyncGetAddrInfo fileinfo) {
        String ret = getApiUrl();
        // data must be non-null and hold at least one of up or proxy before either is examined;
        // otherwise the API URL is returned.
        if (fileinfo != null && fileinfo.data != null && (fileinfo.data.up != null || fileinfo.data.proxy != null)) {
            // The proxy is preferred over the up address, matching the order in
            // getDownloadFileUrl.
            if (fileinfo.data.proxy != null && ! fileinfo.data.proxy.equals("")) {
                ret = fileinfo.data.proxy;
            } else if (fileinfo.data.up != null && ! fileinfo.data.up.equals("")) {
                ret = fileinfo.data.up;
            }
        }
        return ret;
    }
	
	/**
	 * @return files root path
	 */
	public static String getFilesDirPath() {
		String ret = "";
		try {
			Context app = YunpanApplication.getContext();
			if (app != null) {
				// The trailing separator lets callers append a file name directly. Without a
				// Context, or on an exception, the result is "".
				String filesDirPath = app.getFilesDir().getAbsolutePath() + File.separator;
				ret = filesDirPath;
			}
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * @param YunpanInterface IYunpanInterface 可以设置全新的实现
	 */
	public static void setYunpanInterface(IYunpanInterface YunpanInterface) {
		// Replaces any implementation set earlier. Passing null clears it, and getYunpanInterface
		// then returns null.
		yunpanInterface = YunpanInterface;
	}

	/**
	 * 释放当前设置的接口实现
	 * 
	 * @return 是否有实现被释放
	 */
	private static boolean releaseYunpanInterface() {
		boolean ret = false;
		// Reports true only when an implementation was actually cleared, so calling it twice gives
		// true and then false.
		if (yunpanInterface != null) {
			yunpanInterface = null;
			ret = true;
		}
		return ret;
	}

	/**
	 * 
	 * @return YunpanInterface
	 */
	public static IYunpanInterface getYunpanInterface() {
		// Stays null until setYunpanInterface has been called with an instance.
		return yunpanInterface;
	}
	
	/**
	 * 
	 * @return ErrorHash
	 */
	public static ErrorContentHash getErrorHash() {
		// Created on the first call and reused afterwards, so every caller shares one
		// ErrorContentHash.
		if(errorHash == null){
			errorHash = new ErrorContentHash();
		}
		return errorHash;
	}

    /**
     * @return 设备id的摘要
     */
    public static String getDeviceId3() {
        String ret = "";
        try {
            // A cached digest short-circuits the telephony and Wi-Fi lookups on later calls.
            if (cachedDeviceId != null && ! cachedDeviceId.equals("")) {
                return cachedDeviceId;
            }
            // Uses getInstance rather than getContext because it needs an Application to reach the
            // system services.
            Application app = YunpanApplication.getInstance();
            if (app != null) {
                TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
                ret = tm.getDeviceId();
                // An empty telephony id switches the source to the Wi-Fi MAC address of the
                // current connection.
                if (TextUtils.isEmpty(ret)) {
                    //设备id为空时改用mac地址
                    WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = wifi.getConnectionInfo();
                    if (info != null) {
                        ret = info.getMacAddress();
                    }
                }
                // Only the MD5 digest of the id or MAC is cached and returned, never the raw
                // value.
                String md5DeviceId = Md5Hasher.md5(ret);
                // An empty or null digest is not cached, leaving the method to return
                // UNKNOWN_VALUE.
                if (md5DeviceId != null && ! md5DeviceId.equals("")) {
                    cachedDeviceId = md5DeviceId;
                    ret = cachedDeviceId;
                    return ret;
                }
            }
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
        }
        // Reached when there is no Application, when the digest is empty, or after a logged
        // exception.
        return UNKNOWN_VALUE;
    }
    
    /**
     * @return 设备型号
     */
    public static String getDeviceModel() {
        try {
            if (cachedDeviceModel != null && ! cachedDeviceModel.equals("")) {
                return cachedDeviceModel;
            }
            // Build.MODEL is cached only when non-empty; otherwise UNKNOWN_VALUE is returned and
            // the check repeats on the next call.
            if (Build.MODEL != null && ! Build.MODEL.equals("")) {
                cachedDeviceModel = Build.MODEL;
                return cachedDeviceModel;
            }
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
        }
        return UNKNOWN_VALUE;
    }

}
