package com.qihoo.explorer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.qihoo.cleandroid.sdk.plugins.SharedPreferencesImpl;
import com.qihoo.explorer.util.FileUtils;

/**
 * An installed activity that can view the chooser's file.
 */
final class ResolveOpenWayItem extends OpenWayItem {
	final ResolveInfo info;
	private final CharSequence label;
	private final Drawable icon;
	private final boolean isDefault;

	ResolveOpenWayItem(Context context, FileOpenWayActivity activity, ResolveInfo info) {
		this.info = info;
		PackageManager pm = context.getPackageManager();
		this.label = info.loadLabel(pm);
		this.icon = info.loadIcon(pm);
		// The saved default is "package|activity" under the extension's key, compared ignoring
		// case as FileOpenWayActivity.findSavedApp does.
		String key = new SharedPreferencesImpl(context).getDefaultSharedPreferences()
				.getString("file_open_default_app_" + FileUtils.extractExtension(activity.filePath), "");
		this.isDefault = key.compareToIgnoreCase(getKey()) == 0;
	}

	/** The "package|activity" form the default is saved in. */
	final String getKey() {
		return info.activityInfo.packageName + "|" + info.activityInfo.name;
	}

	@Override
	String getPackageName() {
		return info.activityInfo.packageName;
	}

	@Override
	CharSequence getLabel() {
		return label;
	}

	@Override
	Drawable getIcon() {
		return icon;
	}

	@Override
	boolean isDefault() {
		return isDefault;
	}

	@Override
	void configureIntent(Intent intent) {
		intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
	}
}
