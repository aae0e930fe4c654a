/*
 * Turns a cloud error number into readable text by finding its decimal string in one string-array
 * resource and taking the entry at the same index in a parallel message array.
 */
package com.qihoo.explorer.util;

import android.app.Application;
import android.content.res.Resources;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;

/**
 * Description: 云端错误码及错误信息
 */
public final class ErrorMessages {

	public static String[] errnoCodes = null;
	public static String[] errnoMessages = null;

	/**
	 * 根据云端错误码取得错误信息
	 */
	public static String getErrorMessage(int errno) {
		String errMessage = null;
		Application app = QihooApplication.getInstance();
		Resources re = app.getResources();

		// Both arrays are loaded on the first call and kept. They must have the same order and
		// length, or a found index could point at the wrong message.
		if (errnoCodes == null || errnoMessages == null) {

			errnoCodes = re.getStringArray(R.array.errno);
			errnoMessages = re.getStringArray(R.array.errmsg);
		}

		String errnoStr = String.valueOf(errno);
		int index = -1;
		for (int i = 0; i < errnoCodes.length; i++) {
			if (errnoCodes[i].equals(errnoStr)) {
				index = i;
				break;
			}
		}
		if (index < 0) {
			errMessage = re.getString(R.string.unknown_err);
		} else {
			errMessage = errnoMessages[index];
		}

		return errMessage;
	}
}
