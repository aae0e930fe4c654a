package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppCacheScanner {

	private static final String TAG = AppCacheScanner.class.getSimpleName();

	protected Context context;

	public AppCacheScanner(Context context) {
		this.context = context;
	}

	/**
	 * Returns false for an item with an empty path or one marked excluded. Sizes found under every
	 * listed directory are added to item.
	 */
	public boolean hasJournal(ScanResult2 item,
			List<String> translatedDirList) {

		if (TextUtils.isEmpty(item.path) || item.excluded)
			return false;

		boolean rc = false;
		boolean hasMainJournal = false;
		boolean hasOriginalJournal = false;
		boolean hasApiJournal = false;

		// The three flags accumulate over every directory that exists, so a journal found in
		// any such directory counts.
		for (String path : translatedDirList) {
			File file = new File(path + File.separator + item.path);
			if (file.exists()) {

				hasMainJournal |= readJournal(file.getPath() + File.separator
						+ "journal", item);

				hasOriginalJournal |= readJournal(file.getPath()
						+ File.separator + "original" + File.separator
						+ "journal", item);

				hasApiJournal |= readJournal(file.getPath() + File.separator
						+ "api" + File.separator + "journal", item);
			}
		}

		if (hasMainJournal || hasOriginalJournal || hasApiJournal)
			rc = true;

		return rc;
	}

	/**
	 * Adds up the last space-separated number of every line starting with "CL". For example, "CL x
	 * 4096" adds 4096 bytes and one file. Returns true whenever the journal file exists, even if
	 * it holds no such line.
	 */
	private boolean readJournal(String journal, ScanResult2 item) {

		boolean foundJournal = false;

		File file = new File(journal);

		if (file.exists()) {

			BufferedReader reader = null;
			long val = 0L;
			int count = 0;

			try {

				int index = -1;
				String line = null;

				reader = new BufferedReader(new FileReader(file), 1024);

				// A line that does not end in a number throws, which ends the loop at that line.
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("CL")) {
						index = line.lastIndexOf(" ");
						if (index != -1) {
							String szVal = line.substring(index + 1);
							long size = Long.parseLong(szVal);
							val += size;
							count++;
						}
					}
				}

			} catch (Exception e) {
				// the sizes read so far are still counted
			} finally {

				try {
					if (reader != null) {
						reader.close();
					}
				} catch (Exception e) {
				}
			}

			// This runs even after a read error, so item.sizeKnown is set once the file exists.
			item.size += val;
			item.fileCount += count;
			item.sizeKnown = true;

			foundJournal = true;
		}

		return foundJournal;
	}

	public void scanExternalData(List<String> rootDirList,
			List<ScanResult2> resultItems,
			List<String> translatedDirList) {

		if (rootDirList == null || translatedDirList == null)
			return;

		// An empty root list returns early and leaves resultItems untouched.
		if (rootDirList == null || rootDirList.size() == 0)
			return;

		// Collect the android/data paths already covered by the ResultItems
		// that have been passed in. They are used as a filter for the caches
		// found below.
		ArrayList<String> allAndroidDataPaths = new ArrayList<String>();
		collectAndroidDataPaths(allAndroidDataPaths, resultItems);

		// The list of items that will be added as result items
		List<ScanResult2> itemsToAdd = new ArrayList<ScanResult2>();

		// For each external root dir
		for (String rootDir : rootDirList) {

			String rootPath = "android" + File.separator + "data";

			File file = new File(rootDir + File.separator + rootPath);

			if (file.exists()) {

				List<ScanResultItem> list = TrashDataReader.queryItems(file
						.getAbsolutePath(), 2000);
				// Without the native library the folder is listed with java.io.File.
				if (list == null) {
					list = AppScanner.listItems(file.getAbsolutePath(), 2000, null);
				}

				if (list != null) {

					for (ScanResultItem item : list) {
						// Only entries that are directories are matched against the names in
						// translatedDirList.
						if (item.isDirectory()) {
							addOrphanedCache(item.path, rootDir,
									translatedDirList, itemsToAdd, allAndroidDataPaths);
						}
					}
				}

			}

		}

		// New items are appended only after all roots are scanned, so the filter list and
		// resultItems do not change during the loop.
		if (itemsToAdd.size() > 0) {
			resultItems.addAll(itemsToAdd);
		}

	}

	/**
	 * Collects the lowercased paths of items and their direct children that start with
	 * "android/data". Deeper descendants are not examined.
	 */
	private void collectAndroidDataPaths(List<String> allAndroidDataPaths,
			List<ScanResult2> resultItems) {

		String androidDataPath = "android" + File.separator + "data";

		for (ScanResult2 item : resultItems) {

			if (item.path != null
					&& item.path.toLowerCase(Locale.US).startsWith(
							androidDataPath)) {
				allAndroidDataPaths.add(item.path.toLowerCase(Locale.US));
			}

			// Then check the children of this item
			if (item.children != null && item.children.size() > 0) {
				// Loop and scan each child item
				for (ScanResult2 child : item.children) {
					if (child.path != null
							&& child.path.toLowerCase(Locale.US).startsWith(
									androidDataPath)) {
						allAndroidDataPaths.add(child.path.toLowerCase(Locale.US));
					}
				}
			}
		}

	}

	/**
	 * The entry path must equal a translatedDirList element exactly, case included. That element
	 * is then used as the package name.
	 */
	private void addOrphanedCache(String path, String rootDir,
			List<String> translatedDirList,
			List<ScanResult2> itemsToAdd,
			List<String> allAndroidDataPaths) {

		if (path == null) {
			return;
		}

		final int numParentDirs = translatedDirList.size();
		for (int i = 0; i < numParentDirs; i++) {

			String parentDirPath = translatedDirList.get(i);

			// Is the entry name one of the listed names?
			if (path.equals(parentDirPath)) {

				// Extract the package name, since path is the same as the
				// package name
				String packageName = parentDirPath;

				// Find the path to the cache
				String cacheDirPath = findCacheDir(packageName, rootDir);
				// This root has no cache directory for the package.
				if (cacheDirPath == null) {
					continue;
				}

				String lowerCacheDirPath = cacheDirPath.toLowerCase(Locale.US);

				// See whether the cache directory is part of one of the
				// previous
				// scans
				boolean cacheDirPartOfOtherScan = false;
				// The prefix test runs both ways. A cache dir inside a covered path, or one
				// containing it, is skipped; for example, "android/data/com.x/cache" is skipped
				// when "android/data/com.x" is covered.
				for (String androidDataPath : allAndroidDataPaths) {
					if (lowerCacheDirPath.startsWith(androidDataPath)
							|| androidDataPath.startsWith(lowerCacheDirPath)) {
						cacheDirPartOfOtherScan = true;
						break;
					}
				}

				// Check if the path of the item is already present in the list
				boolean found = cacheDirPartOfOtherScan;
				// This is a case-insensitive dedupe, so a cache found under two roots is added
				// only once.
				if (!found) {
					for (ScanResult2 item : itemsToAdd) {
						if (item.path.toLowerCase(Locale.US).equals(
								cacheDirPath.toLowerCase(Locale.US))) {
							found = true;
							break;
						}
					}
				}

				// If not already present, add the item to the list and to the
				// cache
				if (!found) {
					ScanResult2 item = new ScanResult2();
					String label = AppUtils.getAppLabel(packageName, context
							.getPackageManager());

					// The id is the list index plus 15000, so the third entry gets 15002.
					item.id = i + 15000;
					item.desc = label;
					item.path = cacheDirPath;
					item.packageName = packageName;
					item.type = 321;
					item.leafCount = 1;
					item.state = 1;
					// The size stays unknown until something measures the cache directory.
					item.sizeKnown = false;
					item.packages = new ArrayList<String>(1);
					item.packages.add(packageName);

					itemsToAdd.add(item);
				}

			}
		}

	}

	/**
	 * Returns the path relative to rootDir, "Android/data/<package>/cache", or null when it does
	 * not exist under rootDir.
	 */
	public String findCacheDir(String packageName, String rootDir) {
		// Form the path to the cache dir for this package
		String cacheSuffix = "Android" + File.separator + "data"
				+ File.separator + packageName + File.separator + "cache";

		// Check if such a directory exists
		File cacheStorageFile = new File(rootDir + File.separator
				+ cacheSuffix);
		if (!cacheStorageFile.exists()) {
			return null;
		}

		return cacheSuffix;
	}

	public ArrayList<ScanResult2> mergeTrashItems(
			ArrayList<ScanResult2> trashItems) {
		if (trashItems == null || trashItems.size() == 0) {
			return trashItems;
		}

		final int size = trashItems.size();

		ArrayList<ScanResult2> newList = new ArrayList<ScanResult2>();

		String normalCache = ApkInfoUtils.getString(context,
				"sysclear_trash_cache", "缓存");
		String uninstalledCache = ApkInfoUtils.getString(context,
				"sysclear_trash_uninstalled_cache", "缓存残留 ");

		// Walks from the end and empties the input list. Items with the same first package and the
		// same type are merged under the first one met. Items without packages pass through
		// unmerged. The returned list is a new one in reverse order.
		for (int i = size - 1; i >= 0; --i) {
			ScanResult2 item = trashItems.get(i);
			trashItems.remove(i);

			// Check whether a item with the same package name is present in the
			// list
			List<String> packages = item.packages;
			if (packages == null || packages.size() == 0) {
				newList.add(item);
				continue;
			}

			// Get the package name for this item
			String itemPackageName = packages.get(0);

			ScanResult2 found = null;
			for (ScanResult2 listedItem : newList) {
				List<String> listedPackages = listedItem.packages;
				if (listedPackages == null || listedPackages.size() <= 0) {
					continue;
				}
				String listedPackageName = listedPackages.get(0);
				// If found, remember it
				if (listedPackageName.equals(itemPackageName)
						&& item.type == listedItem.type) {
					found = listedItem;
					break;
				}
			}

			// If found
			if (found != null) {

				// and, if the found item does not have sub items
				if (found.children == null
						|| (found.children != null && found.children.size() == 0)) {

					// then, attach a sub item to the found item for the one in
					// question
					ScanResult2 newChild = found.copy();
					// On the first merge, a copy of the found item becomes its first child, so its
					// own entry stays listed beside the merged ones.
					if (found.children == null) {
						found.children = new ArrayList<ScanResult2>(5);
					}
					//
					// The label of the new child must be set according to its
					// scan type
					//
					if (newChild.desc != null
							&& newChild.desc.equals(found.desc)) {
						// Type 33 gets the uninstalled-cache label and every other type gets the
						// normal one. The label changes only when the child would otherwise repeat
						// the parent's label.
						newChild.desc = (33 == item.type) ? uninstalledCache
								: normalCache;
					}

					found.children.add(newChild);
				}

				// the merged item no longer has a path of its own
				found.path = null;

				// then, attach all subitems of this current item to the matched
				// item
				if (item.children != null && item.children.size() > 0) {
					// A merged item with children contributes only its children, not itself.
					found.children.addAll(item.children);
				} else {
					//
					// The label of the child must be set according to its scan
					// type, only if it is not set already.
					//
					if (item.desc != null
							&& item.desc.equals(found.desc)) {
						item.desc = (33 == item.type) ? uninstalledCache
								: normalCache;
					}

					found.children.add(item);
				}

			} else {
				newList.add(item);
			}
		}

		// The caller's list is left empty; callers must use the returned list.
		trashItems.clear();
		trashItems = newList;

		return trashItems;
	}

	/**
	 * Returns -1 when no size is known. The key must not be null when no exact size exists.
	 */
	public static long getSizeByKey(String key) {
		long defaultSize = -1;

		Long size = ClearConfig.getInstance().getSize(key);
		if (size != null) {
			defaultSize = size;
		} else if (key.startsWith("tencent/MicroMsg")) {
			String[] parts = key.split("\\/");

			if (parts.length == 4) {
				String uinUnderscoredMd5 = "*";

				String newKey = parts[0] + "/" + parts[1] + "/"
						+ uinUnderscoredMd5 + "/" + parts[3];

				size = ClearConfig.getInstance().getDefaultSize(newKey);
				if (size != null) {
					defaultSize = size;
				}
			}
		}

		return defaultSize;
	}

	/**
	 * Any parse failure, including a null string, yields defValue.
	 */
	public static int parseIntOrDefault(String str, int defValue) {
		int result = defValue;

		try {
			result = Integer.valueOf(str);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Returns Long.MAX_VALUE for a null argument or an unknown path.
	 */
	public static long findSizeForPath(List<MediaVolume> list, String path) {
		if (path == null || list == null) {
			return Long.MAX_VALUE;
		}

		// One trailing separator is dropped before a case-insensitive compare, so "/sdcard/"
		// matches "/sdcard".
		if (path.endsWith(File.separator)) {
			path = path.substring(0, path.length() - 1);
		}

		for (MediaVolume volume : list) {
			if (volume.path.equalsIgnoreCase(path)) {
				return volume.size;
			}
		}

		return Long.MAX_VALUE;
	}
}
