/*
 * Lazily created single instance holding one preferences file per user, named after the current
 * user's qid with "_config" appended. The file is chosen when the instance is constructed, so
 * after the user changes, clearInstance must be called before getInstance to open the new user's
 * file.
 */
package com.qihoo.explorer.constants;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.util.UserHelper;

public final class UserConfigPrefs extends BasePrefs {
	protected static SharedPreferences prefs = null;
	public static UserConfigPrefs instance = null;

	protected UserConfigPrefs() {
		super();
		Context context = QihooApplication.getInstance();
		prefs = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
	}

	public static UserConfigPrefs getInstance() {
		if (instance == null) {
			instance = new UserConfigPrefs();
		}
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	private static UserConfigPrefs recreate() {
		clearInstance();
		return getInstance();
	}

	@Override
	protected final String getFileName() {
		// For a qid "123" this gives "123_config". A null qid concatenates to "null_config".
		return UserHelper.getUserQid() + "_config";
	}

	@Override
	protected final String getFileName(String userId) {
		return userId + "_config";
	}

	@Override
	protected final SharedPreferences getPreferences() {
		return prefs;
	}

}
