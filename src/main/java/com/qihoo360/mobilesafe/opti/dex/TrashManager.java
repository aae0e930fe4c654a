/*
 * Answers trash-rule queries against a TrashCacheDatabase opened in the constructor and released
 * by destroy. queryAppPathList and getTrashInfo look up rule ids, load each ScanPlan, turn it into
 * a ScanResult2 through convertRule, then into a TrashInfo. getPrecomputedTrashInfo instead reads
 * a buffer through TrashClearDatabaseNative and decodes it with parseTrashInfos. Each database
 * query first checks isDatabaseOpen and returns null when the database is not ready or has been
 * closed.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;

import com.qihoo360.mobilesafe.opti.i.cloudquery.IClearQuery;
import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;
import com.qihoo360.mobilesafe.opti.jni.dex.TrashClearDatabaseNative;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class TrashManager implements IClearQuery {

	private static final String TAG = TrashManager.class.getSimpleName();

	private final Context context;

	private TrashCacheDatabase database = null;

	public TrashManager(Context context) {
		this.context = context;

		openDatabase(context);
	}

	/**
	 * Returns null when the database is not ready or has no id set for the path; ids with no
	 * ScanPlan are skipped, so the list may be empty.
	 */
	public List<TrashInfo> queryAppPathList(String path) {
		List<TrashInfo> trashInfoS = null;

		if (isDatabaseOpen()) {

			HashSet<Integer> matchedIdSet = database.getIdSet(path);
			if (matchedIdSet != null) {

				trashInfoS = new ArrayList<TrashInfo>();

				for (int ruleId : matchedIdSet) {

					ScanPlan rule = database.getItem(ruleId);
					if (rule == null) {
						continue;
					}
					ScanResult2 item = convertRule(rule, ruleId);
					TrashInfo trashInfo = TrashInfoConverter.toTrashInfo(item);

					trashInfoS.add(trashInfo);
				}
			}
		}

		return trashInfoS;
	}

	public TrashInfo getTrashInfo(String path) {

		TrashInfo trashInfo = null;

		if (isDatabaseOpen()) {

			String[] parts = path.split(File.separator);
			if (parts != null) {

				ArrayList<FileItem2> fileItems = new ArrayList<FileItem2>();
				for (String part : parts) {
					FileItem2 item = FileItem2.fromName(part.toLowerCase(Locale.US));
					fileItems.add(item);
				}

				/*
				 * Keep a copy of all path parts; the parts that are not
				 * covered by the matched group key remain in it below.
				 */
				List<FileItem2> copiedGroupKeys = new ArrayList<FileItem2>();
				copiedGroupKeys.addAll(fileItems);

				List<ItemGroup> groups = null;
				// Drops the last segment until matchMd5s returns groups, so the longest matching
				// prefix wins; for a/b/c/d with a group on a/b, fileItems ends as [a, b].
				while (fileItems.size() > 0) {
					groups = database.matchMd5s(fileItems);
					if (groups != null) {
						break;
					}

					fileItems.remove(fileItems.size() - 1);
				}

				// At this point, groups is the group that most closely matches
				// the input path.

				if (groups != null) {

					String groupKeyPath = joinPath(fileItems);

					// Removes the matched prefix from the copy, leaving the unmatched tail, [c, d]
					// in that example.
					for (int i = 0; i < fileItems.size(); i++) {
						copiedGroupKeys.remove(0);
					}

					ScanResult2 item = null;
					ScanResult2 found = null;

					for (ItemGroup group : groups) {
						ScanPlan rule = database.getItem(group.id);
						if (rule == null) {
							item = null;
							continue;
						}

						item = convertRule(rule, group.id);

						// Skip the item if it's group key is not the same
						// as the input path
						if (!groupKeyPath.equals(item.path)) {
							continue;
						}

						// Found the item

						// Retain only that subitem which matches the rest of
						// the pathparts
						if (copiedGroupKeys.isEmpty()) {

							// Remove all folders
							item.children = null;
							found = item;

							break;

						} else {

							// In the childless case there is no break, so the loop goes on and a
							// later group with the same key path can replace found.
							if (item.children != null && item.children.size() > 0) {

								// Walks backwards so a removal does not shift the lower indexes,
								// keeping item.children aligned with rule.children, which
								// convertRule built one child per folder in the same order.
								for (int clear_i = item.children.size() - 1; clear_i >= 0; clear_i--) {

									// A child survives only if its folder list has as many
									// segments as the tail and each segment equals the tail
									// segment or FileItem2.ANY.
									if (rule.children.get(clear_i).fileList.size() != copiedGroupKeys
											.size()) {
										item.children.remove(clear_i);
										continue;
									}

									boolean allSegmentsMatch = true;
									for (int x = 0; x < rule.children.get(clear_i).fileList
											.size(); x++) {

										FileItem2 tr_folder = rule.children
												.get(clear_i).fileList.get(x);

										if (!Arrays
												.equals(
														FileItem2.ANY
																.getBytes(), tr_folder.getBytes())
												&& !Arrays
														.equals(copiedGroupKeys
																.get(x).getBytes(),
																tr_folder.getBytes())) {
											allSegmentsMatch = false;
										}

										if (!allSegmentsMatch) {
											item.children.remove(clear_i);
											break;
										}
									}
								}

								// break if the items have been found
								if (!item.children.isEmpty()) {
									found = item;
									break;
								}
							} else {
								// A childless item covers the rest of the path.
								found = item;
							}

						}
					}

					// found may be null here.
					trashInfo = TrashInfoConverter.toTrashInfo(found);
				}
			}
		}

		return trashInfo;
	}

	public TrashInfo getPrecomputedTrashInfo(String packageName) {
		TrashInfo trashInfo = null;

		// Returns null when the native library cannot be loaded; any other failure is caught and
		// also gives null.
		if (!TrashClearDatabaseNative.loadNative(context)) {
			return trashInfo;
		}

		int nativeHandle = 0;

		try {

			String path = context.getFilesDir().getAbsolutePath();

			nativeHandle = TrashClearDatabaseNative.f21(path,
					"o_c_pre.dat");
			if (nativeHandle != 0) {

				byte[] buffer = TrashClearDatabaseNative.f22(nativeHandle);

				List<TrashInfo> trashInfoS = null;
				if (buffer != null && buffer.length > 0) {
					List<TrashInfo> list = parseTrashInfos(buffer);
					if (list != null) {
						trashInfoS = list;
					}
				}

				if (trashInfoS != null) {
					for (TrashInfo ti : trashInfoS) {
						if (ti.packageName.equals(packageName)) {
							trashInfo = ti;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
			// A nonzero handle from f21 is passed to f2 here, even after an exception.
			if (nativeHandle != 0) {
				TrashClearDatabaseNative.f2(nativeHandle);
			}
		}

		return trashInfo;
	}

	public void destroy() {
		closeDatabase();
	}

	private boolean openDatabase(Context context) {
		this.database = new TrashCacheDatabase(context);
		return database.isReady();
	}

	private void closeDatabase() {
		if (database != null) {
			database.close();
			// Nulling the field makes later queries return null instead of using a closed
			// database.
			database = null;
		}
	}

	private boolean isDatabaseOpen() {
		return (database == null) ? false : database.isReady();
	}

	private ScanResult2 convertRule(ScanPlan rule, int ruleId) {

		ScanResult2 item = new ScanResult2();
		item.path = joinPath(rule.files);
		item.id = ruleId;
		item.desc = rule.label;
		item.type = rule.type;
		item.originalType = rule.type;
		item.clearFlag = rule.flag;
		item.leafCount = rule.level;
		TrashCacheDatabase.normalizeItem(item);

		// Items of type 323 get no package list; children share the parent's list object.
		if (item.type != 323) {
			item.packages = rule.packageNames;
		}

		if (rule.children != null) {
			int counter = 0;
			for (FolderInfo folder : rule.children) {
				if (item.children == null) {
					item.children = new ArrayList<ScanResult2>();
				}

				ScanResult2 child = new ScanResult2();
				// Packs a 1-based child index above bit 20: for rule id 5 the first child gets 5 |
				// 1048576 = 1048581, the second 2097157.
				child.id = item.id | (++counter << 20);
				child.desc = folder.name;
				child.path = joinPath(folder.fileList);
				child.clearFlag = folder.clearFlag;
				child.leafCount = folder.level;

				child.packages = item.packages;
				child.type = item.type;
				child.originalType = item.originalType;

				if (child.leafCount == 0) {
					child.leafCount = 1;
				}

				child.refresh();

				item.children.add(child);
			}
		}

		return item;
	}

	/**
	 * Encodes each segment with FileUtils.encode and joins them with the separator, dropping the
	 * leading one; a null or empty list gives an empty string, so group keys and rule paths
	 * compare in the same encoded form.
	 */
	private String joinPath(ArrayList<FileItem2> items) {
		String path = "";

		if (items != null) {
			for (FileItem2 item : items) {
				path += File.separator;
				path += FileUtils.encode(item.getBytes());
			}

			if (path.length() > 0) {
				path = path.substring(1);
			}
		}

		return path;
	}

	/**
	 * Reads a big-endian int count, then per entry five modified-UTF strings: package name, path,
	 * desc, clear advice and clear type as decimal text. Null or empty input gives null, a count
	 * of 0 gives an empty list, and any read or number error gives null rather than a partial
	 * list.
	 */
	public static List<TrashInfo> parseTrashInfos(byte[] bytes) {
		List<TrashInfo> list = null;

		if (bytes != null && bytes.length != 0) {
			try {

				list = new ArrayList<TrashInfo>();

				ByteArrayInputStream byteStream = new ByteArrayInputStream(
						bytes);

				DataInputStream dataStream = new DataInputStream(
						byteStream);

				int i = dataStream.readInt();

				for (int j = 0; j < i; j++) {

					TrashInfo trashInfo = new TrashInfo();

					trashInfo.packageName = dataStream.readUTF();
					trashInfo.path = dataStream.readUTF();
					trashInfo.desc = dataStream.readUTF();
					trashInfo.clearAdvice = dataStream.readUTF();
					trashInfo.clearType = Integer.parseInt(dataStream
							.readUTF());

					list.add(trashInfo);
				}

			} catch (Exception e) {
				if (list != null) {
					list.clear();
					list = null;
				}
			}
		}

		return list;
	}

}
