/*
 * Wraps a native trash-rule database and turns its results into CleanItem lists for a cleaning
 * scan. The constructor extracts the bundled asset if it is missing and opens a native handle;
 * every query method then checks isReady, calls a native function that returns a byte array, and
 * decodes it with DataInputStream (big-endian ints, modified-UTF-8 strings). The scan methods
 * (scanTree, scanByKey, scanChildren, scanChildrenLite) combine decoded records with folder trees
 * from FolderScanUtils, build CleanItem results, and finish each one through normalizeResult or
 * fillResult. The shared state is the handle, a per-id record cache, lazily loaded description
 * templates, and the cancelled flag, which the scans check between items.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.qihoo360.mobilesafe.opti.jni.dex.TrashClearDatabaseNative;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RecordStore {
	private static final String TAG = RecordStore.class.getSimpleName();

	/**
	 * Returns the result of TrashClearDatabaseNative.loadLibrary; extractDatabase also calls it so
	 * that the native code is loaded before f9 runs.
	 */
	public static boolean isSupported(Context c) {
		return TrashClearDatabaseNative.loadLibrary(c);
	}

	private File dbFile;
	private final Context context;

	/**
	 * Checked by scanTree, collectResults and scanIds between items so that they return null
	 * early; the constructor is the only place that sets it back to false.
	 */
	public boolean cancelled;
	/**
	 * Zero means no database is open; isReady and close both depend on this.
	 */
	private int nativeHandle = 0;
	/**
	 * Decoded records keyed by the id passed to getEntry; close empties it.
	 */
	private final SparseArray<TrashRecord> entryCache = new SparseArray<TrashRecord>();
	public RecordStore(Context context) {
		this.context = context;
		// Any Throwable during setup exits the loop and skips deleting the legacy file;
		// nativeHandle then stays 0, so isReady is false and every query returns null.
		do {
			try {
				 
				// dbFile must be set before loadDatabase, because extractDatabase and the retry in
				// loadDatabase both read it.
				dbFile = new File(this.context.getFilesDir(), getDbFileName(context));
				loadDatabase();
				
				// delete old db file;
				File oldDbFile = new File(this.context.getFilesDir(), getLegacyDbName(context));
				if (oldDbFile.exists()) {
					oldDbFile.delete();
				}
			} catch (Throwable e) {
				break;
			}
		} while (false);

		cancelled = false;
	}

	/**
	 * Expects a payload of one int count followed by that many ints. Returns null when the store
	 * is not ready or decoding throws, and an empty list when the native call returns null.
	 */
	public ArrayList<Integer> getIdList() {
		ArrayList<Integer> res = null;
		try {
			if (isReady()) {
				res = new ArrayList<Integer>();
				byte[] result = TrashClearDatabaseNative.f7(nativeHandle);
				if (result != null) {
					ByteArrayInputStream bis = new ByteArrayInputStream(result);
					DataInputStream dis = new DataInputStream(bis);

					int count = dis.readInt();
					for (int i = 0; i < count; i++) {
						int id = dis.readInt();
						res.add(id);
					}
				}
			}
		} catch (Exception e) {
			res = null;
		}
		return res;
	}

	/**
	 * Same layout as getIdList, but each entry is a readUTF string. loadReplacements and
	 * loadAliases parse these as "key;value" pairs.
	 */
	public ArrayList<String> getNameList() {
		ArrayList<String> res = null;
		try {
			if (isReady()) {
				res = new ArrayList<String>();
				byte[] result = TrashClearDatabaseNative.f6(nativeHandle);
				if (result != null) {
					ByteArrayInputStream bis = new ByteArrayInputStream(result);
					DataInputStream dis = new DataInputStream(bis);
					int count = dis.readInt();
					for (int i = 0; i < count; i++) {
						String name = dis.readUTF();
						res.add(name);
					}
				}
			}
		} catch (Exception e) {
			res = null;
		}
		return res;
	}

	/**
	 * Returns ids for a key using the count-then-ints layout. The result is a set, so duplicates
	 * collapse and the iteration order in scanIds is unspecified.
	 */
	public HashSet<Integer> getIdSetByKey(String key) {
		HashSet<Integer> res = null;
		try {
			if (isReady()) {
				res = new HashSet<Integer>();
				byte[] result = TrashClearDatabaseNative.f3(nativeHandle, key);
				if (result != null) {
					ByteArrayInputStream bis = new ByteArrayInputStream(result);
					DataInputStream dis = new DataInputStream(bis);
					int count = dis.readInt();
					for (int i = 0; i < count; i++) {
						int id = dis.readInt();
						res.add(id);
					}
				}
			}
		} catch (Exception e) {
			res = null;
		}
		return res;
	}

	/**
	 * Decodes one record in this order: id, a path of 16-byte digests, name, description, package
	 * names, four ints (type, contentType, clearType, flags), then the sub-items. Any digest
	 * length other than 16 throws, and the catch turns every error into a null result.
	 */
	public TrashRecord getEntry(int id) {
		TrashRecord res = null;
		try {

			// A cache hit returns the stored record without calling native code.
			res = entryCache.get(id);
			if (res == null) {
				if (isReady()) {
					byte[] result = TrashClearDatabaseNative.f4(nativeHandle, id);
					if (result != null) {
						res = new TrashRecord();
						ByteArrayInputStream bis = new ByteArrayInputStream(result);
						DataInputStream dis = new DataInputStream(bis);
						res.id = dis.readInt();
						// read path;
						{
							int path_depth = dis.readInt();
							res.parts = new ArrayList<PathPart>(path_depth);
							for (int i = 0; i < path_depth; i++) {
								int len = dis.readInt();

								if (len != 16) {
									throw new RuntimeException("invalidate md5 len");
								}
								byte[] digest = new byte[16];
								dis.read(digest);
								PathPart pp = new PathPart(digest);
								res.parts.add(pp);
							}
						}
						res.name = dis.readUTF();
						res.description = dis.readUTF();
						res.packageNames = new ArrayList<String>();
						{
							int package_name_length = dis.readInt();
							for (int i = 0; i < package_name_length; i++) {
								String pn = dis.readUTF();
								res.packageNames.add(pn);
							}
						}
						res.type = dis.readInt();
						res.contentType = dis.readInt();
						res.clearType = dis.readInt();
						res.flags = dis.readInt();

						// Each sub-item is read as its digest path, name, description, then
						// contentType, clearType, descKey and liteClearType, in that exact order.
						int sub_info_depth = dis.readInt();
						if (sub_info_depth != 0) {
							res.subItems = new ArrayList<SubItem>(sub_info_depth);
							for (int i = 0; i < sub_info_depth; i++) {
								SubItem item = new SubItem();
								int info_path_depth = dis.readInt();
								item.parts = new ArrayList<PathPart>(info_path_depth);
								for (int j = 0; j < info_path_depth; j++) {
									int len = dis.readInt();

									if (len != 16) {
										throw new RuntimeException("invalidate md5 len");
									}
									byte[] digest = new byte[16];
									dis.read(digest);
									PathPart pp = new PathPart(digest);
									item.parts.add(pp);
								}
								item.name = dis.readUTF();
								item.description = dis.readUTF();
								{
									item.contentType = dis.readInt();
									item.clearType = dis.readInt();
									item.descKey = dis.readInt();
									item.liteClearType = dis.readInt();
								}

								res.subItems.add(item);
							}
							// The cache entry is keyed by the requested id, not by the id read
							// from the payload.
							entryCache.put(id, res);
						}
					}
				}
			}
		} catch (Exception e) {
			res = null;
		}
		return res;
	}

	/**
	 * Sends the path as one flat byte array of 16-byte digests. For example, three parts give 48
	 * bytes, with part i at offset i*16. The reply is a match count, and each match holds a digest
	 * path and then a record id. A null or empty path returns an empty list once the store is
	 * ready.
	 */
	public ArrayList<PathMatch> queryMatches(ArrayList<PathPart> path) {
		ArrayList<PathMatch> res = null;
		try {
			if (isReady()) {
				res = new ArrayList<PathMatch>();
				if ((path == null) || (path.size() == 0)) {
					return res;
				}
				byte[] data = new byte[path.size() * 16];
				int pos = 0;
				for (int i = 0; i < path.size(); i++) {
					PathPart pg = path.get(i);
					System.arraycopy(pg.getDigest(), 0, data, pos, 16);
					pos += 16;
				}

				byte[] result = TrashClearDatabaseNative.f5(nativeHandle, data);
				if (result == null) {
					return res;
				}
				ByteArrayInputStream bis = new ByteArrayInputStream(result);
				DataInputStream dis = new DataInputStream(bis);
				int count = dis.readInt();
				for (int i = 0; i < count; i++) {
					PathMatch match = new PathMatch();
					match.parts = new ArrayList<PathPart>();
					int path_count = dis.readInt();
					for (int j = 0; j < path_count; j++) {
						int len = dis.readInt();
						if (len != 16) {
							throw new RuntimeException("invalidate md5 len");
						}
						byte[] digest = new byte[16];
						dis.read(digest);
						PathPart pp = new PathPart(digest);
						match.parts.add(pp);
					}
					match.recordId = dis.readInt();
					res.add(match);
				}
			}
		} catch (Exception e) {
			res = null;
		}
		return res;
	}

	/**
	 * Returns -1 when getPathInfo finds nothing or fails.
	 */
	public int getTypeId(String path) {
		int pid = -1;
		PathCount pathInfo = getPathInfo(path);
		if (pathInfo != null) {
			pid = pathInfo.typeId;
		}
		return pid;
	}

	/**
	 * The payload holds a UTF path followed by an int type id. Exceptions are swallowed, so the
	 * caller only sees null.
	 */
	public PathCount getPathInfo(String path) {
		PathCount res = null;
		try {
			if (isReady()) {
				byte[] result = TrashClearDatabaseNative.f20(nativeHandle, path);
				if (result != null) {
					ByteArrayInputStream bis = new ByteArrayInputStream(result);
					DataInputStream dis = new DataInputStream(bis);
					PathCount pi = new PathCount();
					pi.path = dis.readUTF();
					pi.typeId = dis.readInt();
					res = pi;
				}
			}
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Extracts the asset if it is missing, then opens it. If opening yields 0, the existing file
	 * is deleted, re-extracted from the asset and opened once more. Nothing is attempted when the
	 * native library is not loaded.
	 */
	public void loadDatabase() {
		extractDatabase();
		do {
			try {
				if (TrashClearDatabaseNative.isLoaded()) {
					String db_dir = context.getFilesDir().getAbsolutePath();
					String db_file_name = getDbFileName(context);
					this.nativeHandle = TrashClearDatabaseNative.f1(db_dir, db_file_name);

					if (nativeHandle == 0) {
						//delete old first;
						if(this.dbFile.exists()){
							dbFile.delete();
						}
						extractDatabase();
						
						this.nativeHandle = TrashClearDatabaseNative.f1(db_dir, db_file_name);
					}
				}
			} catch (Exception e) {
			}
		} while (false);
	}

	/**
	 * Runs only when dbFile is absent. The asset is copied to a temporary file named with the
	 * current milliseconds, that path is handed to f9, and the temporary file is deleted in
	 * finally whether or not f9 or the copy threw.
	 */
	private void extractDatabase() {
		isSupported(context);

		File tmpFile = new File(this.dbFile.getAbsolutePath() + ".dex" + System.currentTimeMillis());
		if (!this.dbFile.exists()) {

			try {
				AssetUtils.extractAsset(context, "o_c_m_db1.dat", tmpFile);
				TrashClearDatabaseNative.f9(tmpFile.getAbsolutePath());
			} catch (Exception e) {

			} finally {
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
			}
		}
	}

	/**
	 * The Context parameter is not used; the name is constant.
	 */
	public static String getDbFileName(Context context) {
		return "o_c_m_db1.dat";
	}

	public static String getLegacyDbName(Context context) {
		return "o_c_m_db.dat";
	}

	/**
	 * Both the library and a nonzero handle are required, so a store whose open failed reports
	 * false for its whole life.
	 */
	public boolean isReady() {
		return TrashClearDatabaseNative.isLoaded() && (nativeHandle != 0);
	}

	/**
	 * The handle is zeroed only when f2 returns normally; if it throws, nativeHandle keeps its old
	 * value.
	 */
	public void close() {
		entryCache.clear();
		if (nativeHandle != 0) {
			try {
				TrashClearDatabaseNative.f2(nativeHandle);
				nativeHandle = 0;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Looks only at the grandchildren of root. Each grandchild with a digest is queried alone as a
	 * one-element path, and every match becomes a RangeEntry at level 1. Returns null when root
	 * has no children or the scan is cancelled.
	 */
	public List<CleanItem> scanTree(PathSpec root) {
		ArrayList<RangeEntry> ranges = null;
		do {
			if (root.children != null) {
				ranges = new ArrayList<RangeEntry>();
				ArrayList<PathPart> paths = new ArrayList<PathPart>();
				for (PathSpec spec : root.children) {
					if (spec.children != null) {
						if (cancelled) {
							return null;
						}

						for (PathSpec child2 : spec.children) {
							if (child2.part.getDigest() != null) {
								{
									// The same list is reused for every query, so it is cleared
									// before each single part is added.
									paths.clear();
									paths.add(child2.part);
									ArrayList<PathMatch> matches = queryMatches(paths);
									if (matches != null) {
										for (PathMatch pm : matches) {
											RangeEntry entry = new RangeEntry();
											entry.recordId = pm.recordId;
											entry.level = 1;
											entry.spec = child2;
											ranges.add(entry);
										}
									}
								}
							}
						}
					}
				}
			} else {
				return null;
			}

		} while (false);

		return collectResults(ranges);
	}

	/**
	 * Keeps one CleanItem per record id by a linear search of the results, so the first entry with
	 * a non-empty path wins for that record. If an exception occurs, the items built so far are
	 * returned.
	 */
	private List<CleanItem> collectResults(ArrayList<RangeEntry> entries) {
		List<CleanItem> results = null;
		try {
			results = new ArrayList<CleanItem>();
			for (RangeEntry entry : entries) {
				if (cancelled) {
					return null;
				}
				TrashRecord record = getEntry(entry.recordId);
				long btime = System.currentTimeMillis();
				String path = FolderScanUtils.findPathFrom(record.parts, entry.spec, entry.level);
				if (!TextUtils.isEmpty(path)) {
					CleanItem target = null;
					for (CleanItem ii : results) {
						if (ii.id == entry.recordId) {
							target = ii;
							break;
						}
					}
					if (target == null) {
						target = new CleanItem();
						target.path = path;
						target.id = entry.recordId;
						target.name = record.name;
						target.type = record.type;
						target.originalType = record.type;
						target.contentType = record.contentType;
						target.clearType = record.clearType;
						// normalizeResult must run before the type test below, because it may
						// change type to 323. A record with originalType 4 therefore never gets
						// its package names copied.
						normalizeResult(target);
						if (target.type != 323) {
							target.packageNames = record.packageNames;
						}
						results.add(target);
					}
				}
			}
		} catch (Exception e) {
		}

		return results;
	}

	/**
	 * Returns null for an empty key. The folder tree is scanned once, shared by every id, and
	 * released afterwards.
	 */
	public List<CleanItem> scanByKey(String key) {
		List<CleanItem> results = null;
		if (!TextUtils.isEmpty(key)) {
			HashSet<Integer> ids = getIdSetByKey(key);
			PathSpec root = FolderScanUtils.scanFolders(context, null);
			results = scanIds(ids, root);
			root.release();
		}

		return results;
	}

	/**
	 * Each record's digest path is resolved against the scanned tree, and ids with no on-disk path
	 * are skipped. An exception ends the loop, and the partial results are returned.
	 */
	private List<CleanItem> scanIds(HashSet<Integer> ids, PathSpec root) {
		List<CleanItem> results = null;
		try {
			results = new ArrayList<CleanItem>();
			for (Integer id : ids) {
				if (cancelled) {
					return null;
				}
				TrashRecord entry = getEntry(id);
				String path = FolderScanUtils.findPath(entry.parts, root);
				if (!TextUtils.isEmpty(path)) {
					CleanItem target = new CleanItem();
					target.path = path;
					target.id = id;
					target.name = entry.name;
					target.type = entry.type;
					target.originalType = entry.type;
					target.contentType = entry.contentType;
					target.clearType = entry.clearType;

					normalizeResult(target);

					if (target.type != 323) {
						target.packageNames = entry.packageNames;
					}
					results.add(target);
				}
			}
		} catch (Exception e) {
		}
		return results;
	}

	/**
	 * Works from originalType so repeated calls give the same type, and maps a clearType of 0 to
	 * 1. refreshChecked runs last so it sees the final values.
	 */
	public static void normalizeResult(CleanItem target) {
		if (target.originalType == 4) {
			target.type = 323;
		}

		if (target.clearType == 0) {
			target.clearType = 1;
		}

		target.refreshChecked();
	}

	/**
	 * Joins each record's path with the path of every sub-item whose contentType is 7, and keeps
	 * the joined paths found on disk. The seven fixed names are appended after them in every case,
	 * even when the database is not ready or the loop threw.
	 */
	public List<String> getDownloadDirNames() {
		ArrayList<String> res = new ArrayList<String>();
		try {

			ArrayList<Integer> ids = getIdList();
			if (ids != null && ids.size() > 0) {
				PathSpec root = FolderScanUtils.scanFolders(context, null);

				for (int id : ids) {
					TrashRecord entry = getEntry(id);
					if (entry != null && entry.subItems != null && entry.subItems.size() > 0) {
						for (SubItem item : entry.subItems) {
							if (item.contentType == 7) {
								ArrayList<PathPart> path = new ArrayList<PathPart>(5);
								path.addAll(entry.parts);
								path.addAll(item.parts);

								String p = FolderScanUtils.findPath(path, root);
								if (!TextUtils.isEmpty(p)) {
									res.add(p);
								}
							}
						}
					}
				}
				root.release();
			}
		} catch (Exception e) {
		}
		res.add("Download");
		res.add("360Download");
		res.add("360/download");
		res.add("QQSecureDownload");
		res.add("UCDownloads");
		res.add("UCDLFiles");
		res.add("wandoujia/app");

		return res;
	}

	/**
	 * Description templates keyed by descKey text, loaded by fillResult on first use; a null
	 * result is retried on the next call.
	 */
	private HashMap<String, String> placeholders;

	/**
	 * Builds one child per sub-item of the item's record. Folders under item.path are scanned
	 * lazily at most once and shared by all sub-items. Returns null when the record has no
	 * sub-items, and the partial list if anything throws.
	 */
	public List<CleanItem> scanChildren(CleanItem item, String defaultClear, ArrayList<String> clearRootList,
			ScanOptions options) {
		List<CleanItem> results = null;

		TrashRecord record = getEntry(item.id);
		try {
			results = new ArrayList<CleanItem>();
			if (record.subItems != null && record.subItems.size() != 0) {
				List<RuleEntry2> ruleEntries = options.getRuleEntries(item.path.toLowerCase(Locale.US));
				boolean hasRule = ruleEntries != null;

				int childNum = 0;

				List<String> unknownFolders = null;
				if (CloudLogCleaner.enabled) {
					unknownFolders = new ArrayList<String>();
				}
				PathSpec matchedFolders = null;
				for (SubItem si : record.subItems) {
					CleanItem child = new CleanItem();
					// Packs the child's 1-based ordinal into bits 20 and up above the parent id.
					// For example, parent id 5 and the second sub-item give (2 << 20) | 5 =
					// 2097157.
					child.id = (++childNum << 20) | item.id;
					child.name = si.name;
					child.contentType = si.contentType;
					child.clearType = si.clearType;
					if (child.clearType == 0) {
						child.clearType = 1;
					}
					if (si.parts.size() > 0) {
						int firstStarPos = -1;
						// The loop stops at index 1, so only the first part is checked and
						// firstStarPos ends as either 0 or -1.
						for (int m = 0; m < si.parts.size(); m++) {
							if (m >= 1) {
								break;
							}
							PathPart pp = si.parts.get(m);
							if (pp.equals(PathPart.WILDCARD)) {
								firstStarPos = m;
								break;
							}
						}

						long btime = System.currentTimeMillis();
						// A lone wildcard means the parent folder itself. A leading wildcard with
						// more parts resolves the remaining parts into matchedPaths, and any other
						// path is matched directly against the scanned folders.
						if (si.parts.size() == 1 && firstStarPos == 0) {
							child.path = item.path;
						} else if (firstStarPos == 0) {// has only 1 *
							// return suffix of the parent;
							if (matchedFolders == null) {
								matchedFolders = FolderScanUtils.scanFolderWithSuffix(clearRootList, item.path);
							}
							ArrayList<PathPart> suffixParts = new ArrayList<PathPart>(si.parts);
							suffixParts.remove(0);
							child.matchedPaths = CacheRuleRegistry.getInstance().resolvePaths(
									suffixParts,
									matchedFolders, child, hasRule);
						} else {
							if (matchedFolders == null) {
								matchedFolders = FolderScanUtils.scanFolderWithSuffix(clearRootList, item.path);
							}
							child.path = FolderScanUtils.findMatchingPath(si.parts, matchedFolders, unknownFolders);
						}
					} else {
						child.path = item.path;
					}

					fillResult(item, child, defaultClear, String.valueOf(si.descKey));

					if (!TextUtils.isEmpty(child.path)) {

						// rule merge.
						do {
							if (hasRule && ruleEntries != null) {
								// Rule paths are compared with the lowercased child path, so only
								// rules stored in lowercase can match. The first rule that matches
								// sets the flag and stops the search.
								String childPathLower = child.path.toLowerCase(Locale.US);
								boolean ruleMatched = false;
								for (RuleEntry2 ruleEntry : ruleEntries) {
									if (childPathLower.equals(ruleEntry.path)) {

										child.ruleFlag = ruleEntry.ruleFlag;
										child.ruleMatched = true;
										ruleMatched = true;
										break;
									}
								}
								if (ruleMatched) {
									break;
								}
							}

						} while (false);

						results.add(child);
					}
				}

				if (CloudLogCleaner.enabled) {
					if (matchedFolders != null && matchedFolders != null && matchedFolders.children != null
							&& matchedFolders.children.size() != 0) {

						// A scanned folder counts as covered when some result path or matched path
						// starts with it. Uncovered folders are added to unknownFolders, with no
						// duplicates.
						for (PathSpec ch : matchedFolders.children) {
							// check if it's already exsited, 如果已经存在就不做处理.
							// 这里只输出未找到的规则.
							boolean bExsited = false;
							for (CleanItem ci : results) {
								if (ci.matchedPaths != null) {
									for (String matchedPath : ci.matchedPaths) {
										if (matchedPath.startsWith(ch.path)) {
											bExsited = true;
											break;
										}
									}
								} else if (ci.path.startsWith(ch.path)) {
									bExsited = true;
									break;
								}
							}

							if (!bExsited) {
								// check again, make sure not exsited;
								if (!unknownFolders.contains(ch.path)) {
									unknownFolders.add(ch.path);
								}
							}
						}
					}

					filterNested(results);
					// Walks backwards so that remove(istr) does not shift entries still to be
					// checked. This pass drops folders that exactly equal a result path after
					// filterNested has run.
					for (int istr = unknownFolders.size() - 1; istr >= 0; istr--) {
						String unkownFolder = unknownFolders.get(istr);

						boolean findUnknown = false;
						for (CleanItem ci : results) {
							if (ci.matchedPaths != null) {
								for (String matchedPath : ci.matchedPaths) {
									if (matchedPath.equals(unkownFolder)) {
										findUnknown = true;
										break;
									}
								}
							} else {
								if (ci.path.equals(unkownFolder)) {
									findUnknown = true;
									break;
								}
							}

							if (findUnknown) {
								break;
							}
						}

						if (findUnknown) {
							unknownFolders.remove(istr);
						}
					}

					LogFileStore.appendLines(context, unknownFolders, "o_c_y_s");
				}

				if (matchedFolders != null) {
					matchedFolders.release();
				}
			} else {
				results = null;
			}

		} catch (Exception e) {
		}

		return results;
	}

	/**
	 * Adds a catch-all child unless the list is null or holds exactly one child at the parent's
	 * own path. An empty list therefore still gets the extra item.
	 */
	public List<CleanItem> appendOtherItem(CleanItem item, ArrayList<String> clearRootList, List<CleanItem> children) {
		if (children != null && (children.size() != 1 || !children.get(0).path.equals(item.path))) {
			CleanItem other = new CleanItem();
			// Puts 0x3e9 into the bits from 20 upward, the same field that scanChildren fills with
			// the child counter.
			other.id = item.id | 0x3e900000;
			other.name = ResourceUtils.getString(context, "appcache_uninstalled_trash_other", "\u5176\u5b83\u6587\u4ef6");
			other.contentType = 8;
			other.clearType = 2;
			other.merged = true;
			other.path = item.path;
			other.type = 33;
			other.isOther = true;
			other.includeSubdirs = false;
			other.excludePaths = new ArrayList<String>();
			// collect the paths of all children so the remaining files can be told apart
			for (CleanItem child : children) {
				if (child.matchedPaths != null) {
					for (String matchedPath : child.matchedPaths) {
						String lowerPath = matchedPath.toLowerCase(Locale.US);
						other.excludePaths.add(lowerPath);
					}
					continue;
				}
				String lowerPath = child.path.toLowerCase(Locale.US);
				other.excludePaths.add(lowerPath);
			}
			// Sorts in descending string order, so a longer path sorts before its own prefix; for
			// example, "a/b/c" comes before "a/b".
			Collections.sort(other.excludePaths, Collections.reverseOrder());
			List<String> packageNames = item.packageNames;
			if (packageNames != null) {
				other.packageNames = new ArrayList<String>();
				// other.packageName takes the first non-empty name in the list.
				for (String pn : packageNames) {
					other.packageNames.add(pn);
					if (TextUtils.isEmpty(other.packageName)) {
						other.packageName = pn;
					}
				}
			}
			children.add(other);
			return children;
		}
		return children;
	}

	/**
	 * Follows the same path logic as scanChildren but uses liteClearType, passes no unknown-folder
	 * list, applies no rule merge and sets ruleFlag to 0. An exception inside the loop returns the
	 * children built so far.
	 */
	public List<CleanItem> scanChildrenLite(CleanItem item, String defaultClear, ArrayList<String> clearRootList,
			ScanOptions options) {
		List<CleanItem> results = null;

		TrashRecord record = getEntry(item.id);
		try {
			if (record.subItems != null && record.subItems.size() != 0) {
				results = new ArrayList<CleanItem>();

				int childNum = 0;

				PathSpec matchedFolders = null;
				try {
					List<RuleEntry2> ruleEntries = options.getRuleEntries(item.path.toLowerCase(Locale.US));
					boolean hasRule = ruleEntries != null;

					for (SubItem si : record.subItems) {
						CleanItem child = new CleanItem();
						child.id = (++childNum << 20) | item.id;
						child.name = si.name;
						child.contentType = si.contentType;
						child.clearType = si.liteClearType;

						if (si.parts.size() > 0) {
							int firstStarPos = -1;
							for (int m = 0; m < si.parts.size(); m++) {
								if (m >= 1) {
									break;
								}
								PathPart pp = si.parts.get(m);
								if (pp.equals(PathPart.WILDCARD)) {
									firstStarPos = m;
									break;
								}
							}

							long btime = System.currentTimeMillis();
							if (si.parts.size() == 1 && firstStarPos == 0) {
								child.path = item.path;
							} else if (firstStarPos == 0) {// has only 1 *
								// return suffix of the parent;
								if (matchedFolders == null) {
									matchedFolders = FolderScanUtils.scanFolderWithSuffix(clearRootList, item.path);
								}
								ArrayList<PathPart> suffixParts = new ArrayList<PathPart>(si.parts);
								suffixParts.remove(0);

								child.matchedPaths = CacheRuleRegistry.getInstance().resolvePaths(
										suffixParts, matchedFolders, child, hasRule);
							} else {
								if (matchedFolders == null) {
									matchedFolders = FolderScanUtils.scanFolderWithSuffix(clearRootList, item.path);
								}
								child.path = FolderScanUtils.findMatchingPath(si.parts, matchedFolders, null);
							}
						} else {
							child.path = item.path;
						}

						fillResult(item, child, defaultClear, String.valueOf(si.descKey));
						// With no defaultClear, this replaces what fillResult set: the parent's
						// first package name, or null when the parent's list is empty.
						if (defaultClear == null) {
							if (item.packageNames != null) {

								if (item.packageNames.size() > 0) {
									child.packageName = item.packageNames.get(0);
								} else {
									child.packageName = null;
								}
							}
						}
						if (!TextUtils.isEmpty(child.path)) {
							child.ruleFlag = 0;

							results.add(child);
						}
					}
				} catch (Exception e) {
					return results;
				}

				if (matchedFolders != null) {
					matchedFolders.release();
				}
			} else {
				results = null;
			}

		} catch (Exception e) {
		}

		return results;
	}

	/**
	 * For each item that has matchedPaths, removes every matched path that starts with any
	 * result's path, and then removes the item itself if none remain. Both loops run backwards so
	 * removals do not skip elements.
	 */
	private void filterNested(List<CleanItem> results) {
		if (results.size() > 0) {
			for (int i = results.size() - 1; i >= 0; --i) {
				CleanItem ci = results.get(i);
				if (ci.matchedPaths != null) {
					for (int istr = ci.matchedPaths.size() - 1; istr >= 0; --istr) {
						String matcheStr = ci.matchedPaths.get(istr);
						for (CleanItem filterItem : results) {
							if (matcheStr.startsWith(filterItem.path)) {
								ci.matchedPaths.remove(istr);
								break;
							}
						}
					}

					if (ci.matchedPaths.size() == 0) {
						results.remove(i);
					}
				}
			}
		}
	}

	/**
	 * Copies package and type data from the parent, then looks up the description template by the
	 * sub-item's descKey text. "$n" is replaced with the parent name and "$d" with the child name;
	 * for example, "$d of $n" becomes "logs of Foo". For parent type 33, a missing packageName
	 * falls back to the first package name and a nonzero clearTypeOverride wins. refreshChecked
	 * runs after clearType is final.
	 */
	public void fillResult(CleanItem parent, CleanItem child, String defaultClear, String desc) {
		child.packageName = defaultClear;

		child.packageNames = parent.packageNames;
		child.type = parent.type;
		child.originalType = parent.originalType;

		if (placeholders == null) {
			placeholders = loadReplacements();
		}

		if (placeholders != null) {
			String key = placeholders.get(desc);
			if (!TextUtils.isEmpty(key)) {
				child.description = key;

				if (!TextUtils.isEmpty(parent.name)) {
					child.description = child.description.replace("$n", parent.name);
				}

				if (!TextUtils.isEmpty(child.name)) {
					child.description = child.description.replace("$d", child.name);
				}
			}
		}

		if (child.clearType == 0) {
			child.clearType = 1;
		}

		if (parent.type == 33) {
			if (TextUtils.isEmpty(child.packageName)) {
				if (parent.packageNames != null && parent.packageNames.size() > 0) {
					child.packageName = parent.packageNames.get(0);
				}
			}

			if (child.clearTypeOverride != 0) {
				child.clearType = child.clearTypeOverride;
			}
		}

		child.refreshChecked();
	}

	/**
	 * Splits each name-list entry on ";" and keeps only entries with exactly two non-empty parts.
	 * Keys starting with "t" become templates under the rest of the key, and keys starting with
	 * "$" become parameters. Every parameter is then replaced inside every template; for example,
	 * "t5;Cache of $x" with "$x;app" gives "5" mapped to "Cache of app". Returns null when the
	 * name list is null or empty.
	 */
	public HashMap<String, String> loadReplacements() {
		HashMap<String, String> targets = null;
		HashMap<String, String> parameters = null;
		do {
			try {
				ArrayList<String> list = getNameList();
				if (list == null || list.size() <= 0) {
					break;
				}
				targets = new HashMap<String, String>();
				parameters = new HashMap<String, String>();

				for (String str : list) {
					String[] kv = str.split(";");
					if (kv.length == 2) {
						String k = kv[0];
						String v = kv[1];
						if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)) {
							if (k.startsWith("t")) {
								targets.put(k.substring(1), v);
							} else if (k.startsWith("$")) {
								parameters.put(k, v);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		} while (false);

		if (targets != null && parameters != null) {
			for (Map.Entry<String, String> entry : targets.entrySet()) {
				String v = entry.getValue();

				for (Map.Entry<String, String> params : parameters.entrySet()) {
					String pk = params.getKey();
					String pv = params.getValue();

					v = v.replace(pk, pv);
				}
				entry.setValue(v);
			}
		}

		return targets;
	}

	/**
	 * Keeps only name-list entries whose key starts with "&", stored without that character.
	 * Returns an empty map, not null, when nothing matches or the store is not ready.
	 */
	public HashMap<String, String> loadAliases() {
		HashMap<String, String> list = null;
		try {
			list = new HashMap<String, String>();
			ArrayList<String> names = getNameList();
			if (names != null && names.size() > 0) {
				for (String str : names) {
					String[] kv = str.split(";");
					if (kv.length == 2) {
						String k = kv[0];
						String v = kv[1];
						if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)) {
							if (k.startsWith("&")) {
								list.put(k.substring(1), v);
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return list;
	}
}
