/*
 * Collects cache rule names, directory paths and levels, then turns them into a lookup table keyed
 * by encoded names so scan results can be matched to rules. Callers feed it through addKey,
 * addPath and putLevel, then call buildEntries; resolvePaths only finds matches after that. Every
 * public method locks the one shared instance, so feeding and lookup from different threads do not
 * interleave.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheRuleRegistry {
	private static final String TAG = CacheRuleRegistry.class.getSimpleName();
	private static CacheRuleRegistry instance = null;
	private final List<String> keys = new ArrayList<String>();
	private final List<String> paths = new ArrayList<String>();
	/**
	 * Levels are looked up by the exact string passed to addKey or addPath; a name with no level
	 * keeps the entry's default of zero.
	 */
	private final Map<String, Integer> levels = new HashMap<String, Integer>();
	/**
	 * Stays null until buildEntries runs; a lookup before then throws inside resolvePath, which
	 * then returns an empty string.
	 */
	private Map<String, RuleEntry> entries = null;

	public static synchronized CacheRuleRegistry getInstance() {
		if (instance == null) {
			instance = new CacheRuleRegistry();
		}
		return instance;
	}

	private CacheRuleRegistry() {
	}

	/**
	 * Replaces the whole table on each call, so it reflects everything added since the last reset.
	 * Keys are processed before paths and put overwrites, so a path whose built key equals a plain
	 * key's replaces that entry.
	 */
	public synchronized void buildEntries() {
		this.entries = new HashMap<String, RuleEntry>();
		// 构建所有缓存文件或路径的键
		for (String key : keys) {
			RuleEntry entry = new RuleEntry(this);
			entry.name = key;
			entry.key = ByteCodec.encode("__360__" + key);
			Integer level = levels.get(key);
			if (level != null) {
				entry.level = level;
			}
			entries.put(entry.key, entry);
		}

		// 构建所有缓存目录的键，各级之间以“+”连接
		for (String path : paths) {
			RuleEntry entry = new RuleEntry(this);
			entry.name = path;
			Integer level = levels.get(path);
			if (level != null) {
				entry.level = level;
			}
			// Each segment is encoded with the same prefix as plain keys and joined with +, so a/b
			// gives two encoded parts with one + between them, and a single-segment path gives the
			// same key as addKey of that name.
			String[] items = path.split("\\/");
			String key = "";
			for (String item : items) {
				String itemKey = ByteCodec.encode("__360__" + item);
				if (!TextUtils.isEmpty(key)) {
					key += "+" + itemKey;
				} else
					key = itemKey;
			}
			entry.key = key;
			entries.put(entry.key, entry);
		}
	}

	/**
	 * Empties the table rather than dropping it, so after reset lookups find nothing until
	 * buildEntries runs again.
	 */
	public synchronized void reset() {
		keys.clear();
		paths.clear();
		if (this.entries != null) {
			entries.clear();
		}
		levels.clear();
	}

	/**
	 * Joins the parts' strings with + into one key, which must match a key built in buildEntries,
	 * and tries it against every child spec. Returns null when the spec has no children or no
	 * child yields an existing file, otherwise the distinct relative paths found, in child order.
	 */
	public synchronized ArrayList<String> resolvePaths(ArrayList<PathPart> pathParts, PathSpec builderPathSpec,
			CleanItem pathCacheItem, boolean isRubbishType) {
		if (builderPathSpec.children == null || builderPathSpec.children.size() == 0) {
			return null;
		}
		String pathKey = "";
		for (PathPart pathPart : pathParts) {
			if (TextUtils.isEmpty(pathKey)) {
				pathKey = pathPart.toString();
			} else {
				pathKey += "+" + pathPart.toString();
			}
		}

		ArrayList<String> paths = null;
		for (PathSpec childSpec : builderPathSpec.children) {
			String resolvedPath = resolvePath(pathKey, childSpec, pathCacheItem, isRubbishType);
			if (!TextUtils.isEmpty(resolvedPath)) {
				if (paths == null) {
					paths = new ArrayList<String>();
				}
				if (!paths.contains(resolvedPath)) {
					paths.add(resolvedPath);
				}
			}
		}

		return paths;
	}

	/**
	 * Returns the child's relative path plus the rule name when that file exists under the child's
	 * base path, else an empty string; any exception also gives an empty string.
	 */
	private String resolvePath(String pathKey, PathSpec builderPathSpec, CleanItem pathCacheItem, boolean isRubbishType) {
		try {
			RuleEntry entry = entries.get(pathKey);
			if (entry != null) {
				String path = builderPathSpec.relativePath + File.separator + entry.name;
				if (new File(builderPathSpec.basePath + File.separator + path).exists()) {

					// Only the first hit fills the item, so later children cannot overwrite its
					// wildcard path, checked flag or depth.
					if (pathCacheItem.relativePath == null) {
						pathCacheItem.relativePath = "*" + File.separator + entry.name;

						if (isRubbishType) {
							pathCacheItem.checked = true;
							pathCacheItem.depth = entry.level;
						}
					}
					return path;
				}
			}
		} catch (Exception e) {
		}

		return "";
	}

	public synchronized void putLevel(String name, Integer n) {
		levels.put(name, n);
	}

	public synchronized void addKey(String key) {
		keys.add(key);
	}

	public synchronized void addPath(String path) {
		paths.add(path);
	}
}
