/*
 * Holds one installed app's package name, label, icon, version and a size that starts at 0 and is
 * filled in once its package stats arrive.
 */
package com.qihoo.explorer.appfile;

import android.graphics.drawable.Drawable;

public final class AppInfo {
	public String packageName;
	public String label;
	public String desc;
	public String version;
	public long size;
	public Drawable icon;

	public AppInfo(String packageName, String label, Drawable icon,
			String version) {
		this.packageName = packageName;
		this.label = label;
		this.icon = icon;
		this.version = version;
		this.size = 0L;
	}
}
