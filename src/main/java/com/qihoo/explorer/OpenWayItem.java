package com.qihoo.explorer;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One row of the open-with chooser: an installed app that can view the file, or a recommended app
 * to get from the web.
 */
abstract class OpenWayItem {
	/** The app's package; for a recommended app the address of its page. */
	abstract String getPackageName();

	abstract CharSequence getLabel();

	/** Null when there is no icon to show. */
	abstract Drawable getIcon();

	/** True when this app is already the saved default for the file's extension. */
	abstract boolean isDefault();

	/** Points the view intent at this app. */
	abstract void configureIntent(Intent intent);
}
