/*
 * Caches the views of one folder row built by YunFileAdapter, together with the remote name of the
 * folder it shows.
 */
package com.qihoo.explorer.cloud;

import android.widget.ImageView;
import android.widget.TextView;

final class FileItemHolder {
	
	ImageView icon;
	TextView nameView;
	TextView dateView;
	/**
	 * Set from YunFile.name on each bind, so it always matches the row's current folder.
	 */
	String remoteName;
	final ChoosePathActivity activity;
	
	FileItemHolder(final ChoosePathActivity activity) {
		this.activity = activity;
	}
}
