/*
 * Post-processes cleanup scan results: it adds sizes recorded in on-disk cache journals, adds
 * per-package cache directories found under each media root's android/data, and folds items
 * sharing a package into one parent with children. The Context supplies the package manager for
 * labels and the localized label strings. scanAndroidData appends to the caller's list,
 * mergeTrashItems empties its input and returns a new list, and the static helpers look up sizes
 * and parse numbers with fixed fallbacks.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ResultMerger {
	private static final String TAG = ResultMerger.class.getSimpleName();
	protected Context context;

	public ResultMerger(Context context) {
		this.context = context;
	}

	/**
	 * Returns false at once for an item with no path or marked ignored. Otherwise checks three
	 * journal locations under every root where the item's directory exists and returns true if any
	 * journal file exists, even one with no size lines; each journal adds to the item's totals, so
	 * several roots accumulate.
	 */
	public boolean hasJournal(CleanItem item, List<String> roots) {
		if (TextUtils.isEmpty(item.relativePath) || item.ignored) {
			return false;
		}
		boolean found = false, result1 = false, result2 = false;
		for (String root : roots) {
			File cacheDir = new File(root + File.separator + item.relativePath);
			if (!cacheDir.exists()) {
				continue;
			}
			String journalPath = cacheDir.getPath() + File.separator + "journal";
			result1 |= readJournal(journalPath, item);
			journalPath = cacheDir.getPath() + File.separator + "original"
					+ File.separator + "journal";
			result2 |= readJournal(journalPath, item);
			String journalPath_new = cacheDir.getPath() + File.separator + "api"
					+ File.separator + "journal";
			found |= readJournal(journalPath_new, item);
		}

		if (!result1 && !result2 && !found) {
			return false;
		}
		return true;
	}

	private boolean readJournal(String journalPath, CleanItem item) {
		File journalFile = new File(journalPath);
		if (!journalFile.exists()) {
			return false;
		}

		long u = 0;
		int clen = 0;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(journalFile), 1024);
			for (;;) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				// The size is the text after the last space, so a line CL key 2048 adds 2048 and
				// counts one entry. A bad number throws, ends the read, and keeps what was summed
				// so far.
				if (line.startsWith("CL")) {// 以CL开头的行末尾记录了大小
					int loc = line.lastIndexOf(" ");
					if (loc != -1) {
						u += Long.parseLong(line.substring(loc + 1));
						clen++;
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}

		// Runs whenever the file exists, so the item is marked to skip recursive sizing even if
		// nothing was read.
		item.sizeBytes += u;
		item.firstSeen += clen;
		item.skipRecursive = true;
		return true;
	}

	/**
	 * Returns with no change on null dirs or packages or an empty dir list; otherwise it only
	 * appends new items to trashItems.
	 */
	public void scanAndroidData(List<String> meidaDirs,
			List<CleanItem> trashItems, List<String> pkgNames) {
		if (meidaDirs == null || pkgNames == null || meidaDirs != null
				&& meidaDirs.size() == 0) {
			return;
		}

		ArrayList<String> knownPaths = new ArrayList<String>();
		// Known paths are lowercased so the overlap test in addCacheEntry ignores case.
		collectAndroidDataPaths(knownPaths, trashItems);

		List<CleanItem> validItems = new ArrayList<CleanItem>();
		for (String path : meidaDirs) {
			final String mediaPath = path;
			path = "android" + File.separator + "data";
			File dir = new File(path = mediaPath + File.separator + path);
			if (!dir.exists()) {
				continue;
			}

			List<FileEntry> fileEntries = FileLister.listFiles(dir.getAbsolutePath(), 2000);
			if (fileEntries == null) {
				continue;
			}
			for (FileEntry entry : fileEntries) {
				if (!entry.isDirectory()) {
					continue;
				}
				// Only an entry whose path string equals a package name exactly yields an item;
				// other directories are ignored.
				addCacheEntry(entry.path, mediaPath, pkgNames, validItems, knownPaths);
			}
		}

		if (validItems.size() > 0) {
			trashItems.addAll(validItems);
		}
	}

	private void collectAndroidDataPaths(List<String> pkgList, List<CleanItem> trashItems) {
		String prefix = "android" + File.separator + "data";
		for (CleanItem info : trashItems) {
			if (info.relativePath != null && info.relativePath.toLowerCase(Locale.US).startsWith(prefix)) {
				pkgList.add(info.relativePath.toLowerCase(Locale.US));
			}

			if (info.children != null && info.children.size() > 0) {
				for (CleanItem child : info.children) {
					if (child.relativePath != null && child.relativePath.toLowerCase(Locale.US).startsWith(prefix)) {
						pkgList.add(child.relativePath.toLowerCase(Locale.US));
					}
				}
			}
		}
	}

	/**
	 * For each matching package, builds the cache path and drops it if it overlaps a known path or
	 * already appears in validItems ignoring case; otherwise records a new item.
	 */
	private void addCacheEntry(String path, String dir, List<String> pkgList, List<CleanItem> validItems, List<String> skipPaths) {
		if (path == null) {
			return;
		}

		for (int i = 0, s = pkgList.size() ; i < s ; ++i) {
			String pkg = pkgList.get(i);
			if (!path.equals(pkg)) {
				continue;
			}

			String cachePath = getCachePath(pkg, dir);
			if (cachePath == null) {
				continue;
			}

			String lowerCase = cachePath.toLowerCase(Locale.US);

			boolean overlapIt = false;
			for (String excluded : skipPaths) {
				// Both directions count: a known android/data/pkg covers android/data/pkg/cache,
				// and a known path deeper inside the cache also blocks it.
				if (lowerCase.startsWith(excluded) || excluded.startsWith(lowerCase)) {
					overlapIt = true;
					break;
				}
			}
			if (overlapIt) {
				continue;
			}

			boolean found = false;
			for (CleanItem item : validItems) {
				if (item.relativePath.toLowerCase(Locale.US).equals(cachePath.toLowerCase(Locale.US))) {
					found = true;
					break;
				}
			}
			if (!found) {
				CleanItem item = new CleanItem();
				// The type carries the package's index in pkgList, so the package at index 3 gets
				// 15003.
				item.type = i + 15000;
				item.label = AppInfoUtils.getAppLabel(pkg, context.getPackageManager());
				item.relativePath = cachePath;
				item.pkgName = pkg;
				item.resultType = 321;
				item.level = 1;
				item.rank = 1;
				item.skipRecursive = false;
				item.matchedPaths = new ArrayList<String>(1);
				item.matchedPaths.add(pkg);
				validItems.add(item);
			}
		}
	}

	/**
	 * Returns the relative path Android/data/<pkg>/cache when it exists under dir, otherwise null.
	 */
	public String getCachePath(String pkg, String dir) {
		String path = "Android" + File.separator + "data" + File.separator + pkg
				+ File.separator + "cache";

		File cacheDir = new File(dir + File.separator + path);
		if (!cacheDir.exists()) {
			return null;
		}

		return path;
	}

	/**
	 * Walks from the last item to the first, removing each from the input, so the input ends empty
	 * and pass-through items come out in reverse order.
	 */
	public ArrayList<CleanItem> mergeTrashItems(ArrayList<CleanItem> trashItems) {
		if (trashItems == null || trashItems.size() == 0) {
			return trashItems;
		}

		int i = trashItems.size() - 1;
		CleanItem info = null;
		ArrayList<CleanItem> mergedItems = new ArrayList<CleanItem>();
		final String dataLabel = PathProvider.getString(context, "sysclear_trash_cache", "数据");
		final String cacheLabel = PathProvider.getString(context, "sysclear_trash_uninstalled_cache", "缓存残留 ");
		while (i >= 0) {
			info = trashItems.get(i);
			trashItems.remove(i);
			List<String> matchedPaths = info.matchedPaths;
			if (matchedPaths == null || matchedPaths.size() == 0) {
				mergedItems.add(info);
				i--;
				continue;
			}

			String path = matchedPaths.get(0);
			CleanItem validItem = null;
			// Only result type 33, or an item whose first matched path is its own package, is
			// grouped, and only with an already-output item that has the same first matched path
			// and the same result type.
			if (33 == info.resultType || (path != null && path.equals(info.pkgName))) {
				for (CleanItem item : mergedItems) {
					matchedPaths = item.matchedPaths;
					if (matchedPaths == null || matchedPaths.size() <= 0) {
						continue;
					}
					String pkg = matchedPaths.get(0);
					if (pkg.equals(path) && info.resultType == item.resultType) {
						validItem = item;
						break;
					}
				}
			}

			if (validItem != null) {
				// When the group has no children yet, a copy of the group item becomes its first
				// child, relabeled as data or cache if it has a label; the group's path is then
				// cleared so it acts only as a container.
				if (validItem.children == null
						|| (validItem.children != null && validItem.children.size() == 0)) {
					CleanItem item = validItem.copy();
					if (validItem.children == null) {
						validItem.children = new ArrayList<CleanItem>(5);
					}
					if (item.label != null) {
						item.label = 33 != info.resultType ? dataLabel : cacheLabel;
					}
					validItem.children.add(item);
				}

				validItem.relativePath = null;

				// An incoming item with children is flattened: its children join the group and its
				// own path is excluded. A leaf joins as it is, relabeled if its label equals the
				// group's.
				if (info.children != null && info.children.size() > 0) {
					validItem.children.addAll(info.children);
					if (validItem.excludes != null && info.relativePath != null) {
						validItem.excludes.add(info.relativePath);
					}
				} else {
					if (info.label != null && info.label.equals(validItem.label)) {
						// 避免与主项目名称出现“Android”和“Android”这样的尴尬名称
						info.label = 33 != info.resultType ? dataLabel : cacheLabel;
					}
					if (validItem.excludes != null && info.relativePath != null) {
						validItem.excludes.add(info.relativePath);
					}
					validItem.children.add(info);
				}

				// The first child shares the group's excludes list object, so later additions show
				// through both.
				if (validItem.children != null && validItem.children.size() > 0) {
					CleanItem subItem = validItem.children.get(0);
					subItem.excludes = validItem.excludes;
				}
			} else {
				// An ungrouped type-33 item excludes its own path, and its first child shares that
				// list.
				if (33 == info.resultType) {
					if (info.excludes == null) {
						info.excludes = new ArrayList<String>();
					}

					if (info.relativePath != null) {
						info.excludes.add(info.relativePath);

						if (info.children != null && info.children.size() > 0) {
							CleanItem subItem = info.children.get(0);
							subItem.excludes = info.excludes;
						}
					}
				}
				mergedItems.add(info);
			}

			i--;
		}

		trashItems.clear();
		return mergedItems;
	}
	
	/***
	 * 从SizeCache中获取数据
	 * @return 对应缓存的大小，未找到时为-1
	 */
	public static long getCachedSize(String path){
		// Stays -1 when neither lookup finds a size.
		long size = -1L;
		
		Long value = SizeCache.getInstance().getSize(path);
		if (value != null) {
			size = value;
		} else {
			if (path.startsWith("tencent/MicroMsg")) {
				String[] items = path.split("\\/");
				if (items.length == 4) {
					path = items[0] + "/" + items[1] + "/*/" + items[3];
					value = SizeCache.getInstance().getDefaultSize(path);
					if (value != null) {
						size = value;
					}
				}
			}
		}

		return size;
		
	}
	
	/**
	 * 将字符串转位整数，失败时以默认值返回
	 */
	public static int parseIntOr(String str, int defaultValue) {
		// A null or non-numeric string makes valueOf throw, leaving the default.
		int num = defaultValue;
		try {
			num = Integer.valueOf(str);
		} catch (Exception e) {
		}

		return num;
	}
	/***
	 * 获取文件大小
	 */
	public static long findSizeByPath(List<FileInfo> fileInfos, String path){
		// Long.MAX_VALUE signals missing input or no match.
		if (path == null || fileInfos == null) {
			return Long.MAX_VALUE;
		}

		// One trailing separator is dropped and matching ignores case; the first matching entry
		// wins.
		if (path.endsWith(File.separator)) {
			path = path.substring(0, path.length() - 1);
		}

		for (FileInfo fileInfo : fileInfos) {
			if (fileInfo.path.equalsIgnoreCase(path)) {
				return fileInfo.size;
			}
		}

		return Long.MAX_VALUE;
	}

}
