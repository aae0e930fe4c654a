/*
 * Brings the shared APK info map in line with the current APK category list on a worker thread.
 * Entries for paths still listed are reused from the map, unseen paths are read through
 * AndroidUtils.getApkInfo, and paths no longer listed drop out.
 */
package com.qihoo.explorer.util;

import android.content.ContentValues;

import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.model.FileItem;

import java.util.ArrayList;
import java.util.HashMap;

final class ApkInfoTask implements Runnable {
	
	private final HashMap cache;
	
	ApkInfoTask(HashMap map) {
		cache = map;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		FileCategory fc = BrowseCategoryFragment.categoryInfoMap.get(FileCategory2.APK);
		if (null == fc) {
			return;
		}
		AndroidUtils.refreshInstalledPackages();
		HashMap<String, ContentValues> tempMap = new HashMap<String, ContentValues>();
		// Copying the list lets the loop run over a snapshot.
		ArrayList<FileItem> fileList = new ArrayList<FileItem>(fc.getFileItems());
		for (FileItem fi: fileList) {
			if (null == fi || null == fi.getFile()) {
				continue;
			}
			String canonicalPath = fi.getFile().getAbsolutePath();
			if (cache.containsKey(canonicalPath)) {
				tempMap.put(canonicalPath,
						(ContentValues) cache.get(canonicalPath));
			} else {
				ContentValues cv = AndroidUtils.getApkInfo(canonicalPath);
				if (null != cv) {
					tempMap.put(canonicalPath, cv);
				}
			}
		}
		// Paths whose info came back null are absent afterwards.
		cache.clear();
		cache.putAll(tempMap);
	}
}
