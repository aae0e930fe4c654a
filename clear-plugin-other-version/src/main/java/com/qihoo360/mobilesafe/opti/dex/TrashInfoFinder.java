/*
 * Looks up trash descriptions by path or by package name. Path lookups use the RecordStore opened
 * in the constructor: findTrashInfos collects every record stored under an exact key.
 * findTrashInfo finds the longest matching prefix of the path's segments and then keeps only the
 * sub-items that fit the remaining segments. Records become CleanItem trees in toTrashNode and
 * then TrashInfo objects. Package lookups instead read a file through TrashClearDatabaseNative and
 * parse the returned bytes with parseTrashInfos.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;

import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;
import com.qihoo360.mobilesafe.opti.jni.dex.TrashClearDatabaseNative;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TrashInfoFinder {
	private static final String TAG = TrashInfoFinder.class.getSimpleName();

	/**
	 * Null after close; isCacheReady checks it before every path lookup, so lookups after close
	 * return null.
	 */
	private RecordStore cache = null;

	private final Context context;

	public TrashInfoFinder(Context context) {
		this.context = context;
		initCache(context);
	}

	/**
	 * Returns null when the store is not ready or the key has no ids, and otherwise a list that
	 * may be empty; ids whose record is missing are skipped.
	 */
	public List<TrashInfo> findTrashInfos(String path) {
		List<TrashInfo> results = null;
		if (isCacheReady()) {
			HashSet<Integer> ids = cache.getIdSetByKey(path);
			if (ids != null) {
				Iterator<Integer> iterator = ids.iterator();
				results = new ArrayList<TrashInfo>();
				while (iterator.hasNext()) {
					int recordId = iterator.next().intValue();
					TrashRecord record = cache.getEntry(recordId);
					if (record == null) {
						continue;
					}
					CleanItem trashNode = toTrashNode(record, recordId);

					results.add(TrashInfoConverter.toTrashInfo(trashNode));
				}
			}
		}
		return results;
	}

	public TrashInfo findTrashInfo(String path, boolean isMatchAllChildren) {
		if (!isCacheReady()) {
			return null;
		}

		// A leading separator gives an empty first segment, which is kept: "/a/b" splits into "",
		// "a", "b". Segments are lowercased with Locale.US before matching.
		String[] pathParts = path.split(File.separator);

		if (pathParts != null) {

			ArrayList<PathPart> matchParts = new ArrayList<PathPart>();
			for (String part : pathParts) {
				matchParts.add(PathPart.from(part.toLowerCase(Locale.US)));
			}

			// Holds the full segment list so the unmatched tail can be cut from it later.
			ArrayList<PathPart> moreParts = new ArrayList<PathPart>();
			moreParts.addAll(matchParts);
			ArrayList<PathMatch> matches = null;
			// Drops the last segment until the store returns a match, e.g. a/b/c, then a/b, then
			// a; if none matches, null is returned.
			while (matchParts.size() > 0) {
				matches = cache.queryMatches(matchParts);
				if (matches != null && matches.size() > 0) {
					break;
				} else {
					matchParts.remove(matchParts.size() - 1);
				}
			}

			if (matches != null && matches.size() > 0) {
				// Built with the same joinPath as each record's path, so the two strings are
				// comparable.
				String matchPath = joinPath(matchParts);
				// Removes as many leading segments as were matched, e.g. [a, b, c] matched as [a,
				// b] leaves [c].
				for (int i = 0; i < matchParts.size(); i++) {
					moreParts.remove(0);
				}

				// last accepted node; a node without children is only kept until a later match is found
				CleanItem result = null;
				CleanItem trahNode = null;
				for (PathMatch match : matches) {

					TrashRecord trashRecord = cache.getEntry(match.recordId);

					if (trashRecord == null) {
						continue;
					}

					trahNode = toTrashNode(trashRecord, match.recordId);

					// Candidates whose full path differs from the matched prefix are skipped.
					if (!matchPath.equals(trahNode.path)) {
						continue;
					}

					// With no tail left, the record itself is the answer, without children.
					if (moreParts.isEmpty()) {
						trahNode.children = null;
						result = trahNode;
						break;
					}

					// A child survives only if its pattern has as many parts as the tail
					// (isMatchAllChildren) or no more parts than it, and every non-wildcard part
					// equals the tail part at the same position; e.g. tail [x, y] keeps [*, y] and
					// drops [x, z].
					if (trahNode.children != null && trahNode.children.size() > 0) {
						// Walks backwards so removals keep lower indices valid; child i lines up
						// with subItems i because toTrashNode builds one child per sub-item in
						// order.
						for (int i = trahNode.children.size() - 1; i >= 0; i--) {
							SubItem subItem = trashRecord.subItems.get(i);

							boolean needRemove = isMatchAllChildren ? subItem.pathParts
									.size() == moreParts.size() : subItem.pathParts
									.size() <= moreParts.size();
							if (needRemove) {

								for (int j = 0; j < subItem.pathParts.size(); j++) {
									PathPart part = subItem.pathParts.get(j);
									if (!Arrays.equals(
											PathPart.WILDCARD.getBytes(),
											part.getBytes())) {
										if (!Arrays.equals(moreParts.get(j)
												.getBytes(), part.getBytes())) {
											trahNode.children.remove(i);
											break;
										}
									}
								}

							} else {
								trahNode.children.remove(i);
							}
						}

						// With every child rejected, the next candidate is tried.
						if (trahNode.children.isEmpty()) {
							continue;
						}

						result = trahNode;
						break;
					}

					result = trahNode;
				}

				// Null when no candidate carried the matched path.
				if (result != null) {
					return TrashInfoConverter.toTrashInfo(result);
				}
			}
		}

		return null;

	}

	/**
	 * Returns the first parsed entry whose packageName equals pkgName; a failed library load, a
	 * zero handle, a parse error or no match all give null.
	 */
	public TrashInfo findTrashInfoByPackage(String pkgName) {
		if (!TrashClearDatabaseNative
				.loadLibrary(context)) {
			return null;
		}

		int handle = 0;
		try {
			// Called with the app's files directory and a file name; a result of 0 is treated as
			// failure.
			handle = TrashClearDatabaseNative.f21(
					context.getFilesDir().getAbsolutePath(),
					"o_c_pre.dat");

			if (handle == 0) {
				return null;
			}

			List<TrashInfo> list = null;

			try {
				byte[] result = TrashClearDatabaseNative
						.f22(handle);

				if (result != null && result.length > 0) {
					list = parseTrashInfos(result);
				}
			} catch (Exception e) {
				return null;
			}

			if (list != null) {
				for (TrashInfo info : list) {
					if (info.packageName.equals(pkgName)) {
						return info;
					}
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			// Any nonzero handle is passed to f2 on every exit, including the returns inside the
			// try.
			if (handle != 0) {
				TrashClearDatabaseNative
						.f2(handle);
			}
		}
	}

	public void close() {
		releaseCache();
	}

	private boolean initCache(Context context) {
		cache = new RecordStore(context);
		return cache.isReady();
	}

	private void releaseCache() {
		if (cache != null) {
			cache.close();
			cache = null;
		}
	}

	private boolean isCacheReady() {
		return cache == null ? false : cache.isReady();
	}

	/**
	 * Builds a CleanItem from a record, with one child per sub-item. Child ids combine the record
	 * id with the 1-based sub-item index shifted left by 20, e.g. record 5's second child gets 5 |
	 * (2 << 20) = 2097157. Children share the parent's extraPaths list, type and baseType, and a
	 * minCount of 0 becomes clearType 1.
	 */
	private CleanItem toTrashNode(TrashRecord record, int recordId) {
		CleanItem trashNode = new CleanItem();

		trashNode.path = joinPath(record.pathParts);
		trashNode.id = recordId;
		trashNode.name = record.name;
		trashNode.type = record.category;
		trashNode.baseType = record.category;
		trashNode.priority = record.priority;
		trashNode.clearType = record.clearType;

		RecordStore.normalizeResult(trashNode);

		// Reads type after normalizeResult has run; type 323 items get no extra paths, and neither
		// do their children.
		if (trashNode.type != 323) {
			trashNode.extraPaths = record.extraPaths;
		}

		if (record.subItems != null) {
			int index = 0;

			for (SubItem subItem : record.subItems) {
				if (trashNode.children == null) {
					trashNode.children = new ArrayList<CleanItem>();
				}
				CleanItem child = new CleanItem();
				child.id = trashNode.id | (++index << 20);
				child.name = subItem.name;
				child.path = joinPath(subItem.pathParts);
				child.priority = subItem.kind;
				child.clearType = subItem.minCount;
				child.extraPaths = trashNode.extraPaths;
				child.type = trashNode.type;
				child.baseType = trashNode.baseType;

				if (child.clearType == 0) {
					child.clearType = 1;
				}
				child.refreshChecked();
				trashNode.children.add(child);
			}
		}

		return trashNode;
	}

	/**
	 * Encodes each part and joins them with the separator, stripping the leading one, e.g. parts p
	 * and q give encoded p, separator, encoded q; a null or empty list gives an empty string.
	 */
	private String joinPath(ArrayList<PathPart> parts) {

		if (parts != null) {
			String ret = ""; //$NON-NLS-1$
			for (PathPart part : parts) {
				ret += File.separator;
				ret += FileUtils2.encode(part.getBytes());
			}

			if (ret.length() > 0) {
				ret = ret.substring(1);
			}

			return ret;
		}

		return ""; //$NON-NLS-1$
	}

	/**
	 * Expects an int count followed, per entry, by five modified-UTF strings: package name, path,
	 * description, clear advice and clearType as decimal text. Any read or number error discards
	 * everything and returns null, as does null or empty input.
	 */
	public static List<TrashInfo> parseTrashInfos(byte[] result) {
		List<TrashInfo> trashInfos = null;
		if (result != null && result.length != 0) {
			try {
				trashInfos = new ArrayList<TrashInfo>();
				ByteArrayInputStream bs = new ByteArrayInputStream(result);
				DataInputStream in = new DataInputStream(bs);
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					TrashInfo info = new TrashInfo();
					info.packageName = in.readUTF();
					info.path = in.readUTF();
					info.desc = in.readUTF();
					info.clearAdvice = in.readUTF();
					info.clearType = Integer.parseInt(in.readUTF());
					trashInfos.add(info);
				}
			} catch (Exception e) {
				if (trashInfos != null) {
					trashInfos.clear();
					trashInfos = null;
				}
			}
		}
		return trashInfos;
	}
}
