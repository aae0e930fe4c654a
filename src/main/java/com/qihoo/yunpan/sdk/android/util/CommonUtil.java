/*
 * Static helpers that join non-empty strings with a delimiter, read and write the system clipboard
 * through the application instance's clipboard service, and format the current time as text.
 * Failures are logged through FileLogger and turned into an empty string or false rather than
 * thrown.
 */
package com.qihoo.yunpan.sdk.android.util;

import android.content.Context;
import android.text.ClipboardManager;

import com.qihoo.yunpan.sdk.android.config.YunpanApplication;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 常用工具类<br>
 * <br>
 */
public final class CommonUtil {
	/**
	 * 将目标字符串链接
	 * 
	 * @param strings 目标集合
	 * @param delimiter 分隔
	 * @return 链接后的字符串
	 */
	public static String joinNonEmpty(List<String> strings, String delimiter) {
		StringBuffer buffer = new StringBuffer("");
		try{
			if (strings != null && !strings.isEmpty()) {
				boolean flag = false;
				// A null or empty delimiter falls back to "|", so ["a", "", null, "b"] with
				// delimiter "" joins to "a|b".
				if (delimiter == null || delimiter.equals("")) {
					delimiter = "|";
				}
				int length = strings.size();
				for (int i = 0; i < length; i++) {
					String str = strings.get(i);
					if (str == null || str.equals(""))
						continue;
					// flag turns true after the first kept string, so delimiters go only between
					// kept items and never lead or trail.
					if (flag) {
						buffer.append(delimiter);
					}
					buffer.append(str);
					flag = true;
				}
			}
		}catch (OutOfMemoryError e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		}catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		}
		// On null or empty input, or after a caught error, this returns whatever was built so far,
		// possibly an empty string.
		return buffer.toString();
	}

	/**
	 * 从系统剪切板粘贴内容
	 * 
	 * @return 粘贴之后的内容
	 */
	private static String pasteFromClipboard() {
		String strText = "";
		try {
			// Without the application instance there is no Context to reach the clipboard, so an
			// empty string is returned.
			if (YunpanApplication.getInstance() == null)
				return strText;
			ClipboardManager cb = (ClipboardManager) YunpanApplication.getInstance()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (cb.getText() == null)
				return strText;
			strText = cb.getText().toString();
		} catch (Exception ex) {
			strText = "";
			FileLogger.logThrowable(ex);
		}
		return strText;
	}

	/**
	 * 把内容拷贝到系统剪切板
	 * 
	 * @param strText 需要复制的内容
	 * @return 是否copy成功
	 */
	private static boolean copyToClipboard(String strText) {
		boolean bReturn = false;
		try {
			// A null text or a missing application instance yields false without touching the
			// clipboard.
			if (strText == null || YunpanApplication.getInstance() == null)
				return bReturn;
			ClipboardManager cb = (ClipboardManager) YunpanApplication.getInstance()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cb.setText(strText);
			bReturn = true;
		} catch (Exception ex) {
			bReturn = false;
			FileLogger.logThrowable(ex);
		}
		return bReturn;
	}
	
	/**
	 * 当前系统的时间戳
	 * 
	 * @return 当前系统的时间戳
	 */
	public static String currentTimestamp(){
		// A new SimpleDateFormat is built on each call, so no formatter is shared between threads;
		// the time is rendered in the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		return format.format(date);
	}
}
