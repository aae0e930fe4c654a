package com.qihoo.explorer;

import android.view.View;

import com.qihoo.cleandroid.sdk.plugins.SharedPreferencesImpl;
import com.qihoo.explorer.util.FileUtils;

/**
 * The chooser's open button: saves the selected app as the extension's default when "set
 * default" is checked, then opens the file with it.
 */
final class OpenWayConfirmListener implements View.OnClickListener {
	final FileOpenWayActivity activity;

	OpenWayConfirmListener(FileOpenWayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		OpenWayItem way = (OpenWayItem) activity.adapter.getItem(activity.adapter.getSelectedIndex());
		if (way == null) {
			return;
		}
		// Only an installed app that is not the default yet can be made the default.
		if (activity.setDefaultCheckBox.isChecked() && FileOpenWayActivity.isUsableOpenWay(way)) {
			String ext = FileUtils.extractExtension(activity.filePath);
			String key = ((ResolveOpenWayItem) way).getKey();
			new SharedPreferencesImpl(activity).getDefaultSharedPreferences().edit()
					.putString("file_open_default_app_" + ext, key).commit();
			// The process-wide cache is what openFile reads, so it gets the new value too.
			FileOpenWayActivity.defaultAppCache.put(ext, key);
		}
		activity.openAndFinish(way);
	}
}
