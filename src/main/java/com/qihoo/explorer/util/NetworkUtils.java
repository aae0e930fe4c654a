/*
 * Reports whether the device is on Wi-Fi or mobile data by asking the system connectivity service,
 * obtained from the application instance. One ConnectivityManager is fetched on first need and
 * kept in a static field that every connectivity query shares.
 */
package com.qihoo.explorer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.qihoo.explorer.QihooApplication;

/**
 * @ClassName: NetworkUtils
 * @Description: 网络工具类
 * 
 */
public final class NetworkUtils {

	private static ConnectivityManager connectivityManager = null;

	/**
	 * Yields "wifi" or "3g" for a connected network of that type, else "unknown"; a thrown
	 * exception is printed and also gives "unknown".
	 */
	public static String getNetworkType2() {
		String isp = "unknown";
		try {
			if (isNetworkType(ConnectivityManager.TYPE_WIFI)) {
				isp = "wifi";
			} else if (isNetworkType(ConnectivityManager.TYPE_MOBILE)) {
				isp = "3g";
			}
		} catch (Exception e) {
			e.printStackTrace();
			isp = "unknown";
		}
		return isp;
	}

	public static boolean isNetworkType(int type) {
		NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
		// False with no active network; otherwise type, availability and connection must all
		// match.
		return (info != null && info.getType() == type && info.isAvailable() && info
				.isConnected());
	}

	private static ConnectivityManager getConnectivityManager() {
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) QihooApplication
					.getInstance().getSystemService(
							Context.CONNECTIVITY_SERVICE);
		}
		return connectivityManager;
	}

	private static boolean isNetworkAvailable() {
		NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
		return (info != null && info.isAvailable() && info.isConnected());
	}

	private static int getMobileNetworkType() {
		TelephonyManager tm = (TelephonyManager) QihooApplication
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		// Asks the telephony service directly instead of the cached connectivity manager.
		return tm.getNetworkType();
	}
}
