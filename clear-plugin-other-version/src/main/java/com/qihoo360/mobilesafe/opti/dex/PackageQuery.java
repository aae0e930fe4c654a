/*
 * Defines three PackageManager lookups, each taking the PackageManager as an argument, so that
 * another implementation can answer the query; PackageQueryProxy forwards its calls to one such
 * implementation.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public interface PackageQuery {
	public List<ResolveInfo> queryIntentActivities(PackageManager packageManager,Intent intent, int flags);
	public PackageInfo getPackageInfo(PackageManager packageManager,String packageName, int flags) throws PackageManager.NameNotFoundException;
	public List<ApplicationInfo> getInstalledApplications(PackageManager packageManager,int flags);
}
