/*
 * Builds the data behind the app-file view: a map of user-installed apps from PackageManager, and
 * maps from on-disk paths to descriptions for the hashed path patterns returned by the clear SDK.
 * Each pattern segment is compared with md5Hex of a fixed prefix plus a directory's lowercased
 * name, and computed hashes are cached in the application's shared string map. collectTrashPaths
 * resolves each top-level entry, then recursively resolves the entries of its "subList" bundle
 * under the directory found.
 */
package com.qihoo.explorer.appfile;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class FileIndexer {
	private static final String TIPS_ALREADY_READ = "tips_already_read";
	private static final String HASH_PREFIX = "__360__";

	// walks down from root, matching each path segment against the hashed names of the sub directories
	private static File findFileByPath(File root, String path) {
		File currentFile = root;
		// A path like "a1b2/c3d4" is matched one directory level per segment, starting with direct
		// subdirectories of root; any level with no match, or a directory that cannot be listed,
		// gives null.
		String[] items = path.split("/");
		int i = 0;
		for (int j = items.length; i < j; i++) {
			String label = items[i];

			File[] files = currentFile.listFiles();
			if (files == null) {
				return null;
			}
			File match = null;
			int k = 0;
			for (int m = files.length; k < m; k++) {
				File file = files[k];
				// Only directories are candidates, so a segment never resolves to a regular file.
				if (file.isFile()) {
					continue;
				}
				String fileName = file.getName();

				QihooApplication application = (QihooApplication) QihooApplication
						.getInstance();
				Map stringMapG = application.getStringMapG();
				String hash = (String) stringMapG.get(fileName);
				// Cache misses and cached empty strings are recomputed and stored; lowercasing
				// makes the hash ignore the case of the name.
				if (TextUtils.isEmpty(hash)) {
					hash = AppUtils
							.md5Hex("__360__" + fileName.toLowerCase(Locale.US));
					stringMapG.put(fileName, hash);
				}

				// Comparison ignores case, so an upper-case hex segment still matches.
				if (hash.equalsIgnoreCase(label)) {
					match = file;
					break;
				}
			}
			currentFile = match;
			if (currentFile == null) {
				return null;
			}
		}

		return currentFile;
	}

	private static String hashName(String fileName) {
		QihooApplication application = (QihooApplication) QihooApplication
				.getInstance();
		Map stringMapG = application.getStringMapG();
		String hash = (String) stringMapG.get(fileName);
		if (TextUtils.isEmpty(hash)) {
			hash = AppUtils
					.md5Hex("__360__" + fileName.toLowerCase(Locale.US));
			stringMapG.put(fileName, hash);
		}
		return hash;
	}

	public static HashMap<String, AppInfo> loadInstalledApps(Context ctx) {
		HashMap appMap = new HashMap();

		PackageManager pm = ctx.getPackageManager();
		List pkgInfoList = pm.getInstalledApplications(8192);

		Iterator iter = pkgInfoList.iterator();
		while (iter.hasNext()) {
			ApplicationInfo appInfo = (ApplicationInfo) iter.next();
			if ((appInfo.flags & 0x1) > 0)
				continue;
			String pkgName = appInfo.packageName;

			String label = pm.getApplicationLabel(appInfo).toString();

			Drawable icon = pm.getApplicationIcon(appInfo);

			PackageInfo pkgInfo;
			try {
				pkgInfo = pm.getPackageInfo(pkgName, 0);
			} catch (android.content.pm.PackageManager.NameNotFoundException ex) {
				ex.printStackTrace();
				// An app whose package info cannot be read is left out of the map.
				continue;
			}

			String version = pkgInfo.versionName;

			AppInfo appItem = new AppInfo(pkgName, label, icon, version);

			// Keyed by package name, which is how PackageStatsObserver finds the entry later.
			appMap.put(pkgName, appItem);
		}

		return appMap;
	}

	public static HashMap<String, String> collectTrashPaths(File destDir,
			List<TrashInfo> trashInfoList, boolean isDirectPath) {
		HashMap fileMap = new HashMap();
		for (TrashInfo trashInfo : trashInfoList) {
			String filePath = trashInfo.path;
			File destFile = findFileByPath(destDir, filePath);
			if (destFile != null)
				if (isDirectPath) {
					fileMap.put(destFile.getAbsolutePath(), trashInfo.desc);
				} else {
					ArrayList list = trashInfo.bundle
							.getParcelableArrayList("subList");
					if (list != null) {
						HashMap sub = collectTrashPaths(destFile, list, true);
						fileMap.putAll(sub);
					}
				}
		}
		return fileMap;
	}

	private static File findChildByHashedName(File dir, String childName) {
		File[] files = dir.listFiles();
		int i = files.length;
		for (int j = 0; j < i; j++) {
			File file = files[j];
			if (file.isFile()) {
				continue;
			}
			String fileName = file.getName();

			QihooApplication application = (QihooApplication) QihooApplication
					.getInstance();
			Map stringMapG = application.getStringMapG();
			String hash = (String) stringMapG.get(fileName);
			if (TextUtils.isEmpty(hash)) {
				hash = AppUtils
						.md5Hex("__360__" + fileName.toLowerCase(Locale.US));
				stringMapG.put(fileName, hash);
			}

			if (hash.equalsIgnoreCase(childName)) {
				return file;
			}
		}
		return null;
	}
}
