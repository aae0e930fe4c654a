/*
 * Turns registered folder names into CacheScanNode rules keyed by CryptoUtils.md5Hex strings, then
 * checks whether those folders exist under a directory tree. Callers fill simpleNames, pathNames
 * and priorities, directly or via setPriority, then call buildRules before matchRules; reset
 * empties them all. A simple name's key is the hash of the prefixed name, and a path name's key
 * joins the hash of each '/'-separated part with '+'. matchRules builds its lookup key by joining
 * FileItem2.toString values with '+', so a rule is found only when those strings equal its hashes.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanRuleManager {
	private static final String TAG = ScanRuleManager.class.getSimpleName();

	private static ScanRuleManager instance = null;

	private Map<String, CacheScanNode> ruleMap = null;

	public List<String> simpleNames = new ArrayList<String>();

	public List<String> pathNames = new ArrayList<String>();

	public Map<String, Integer> priorities = new HashMap<String, Integer>();

	public static ScanRuleManager getInstance() {
		if (instance == null) {
			instance = new ScanRuleManager();
		}
		return instance;
	}

	/**
	 * Replaces ruleMap with a new map each call, so names added afterwards have no rule until the
	 * next call. A duplicate key keeps the rule built last, and a priority becomes the rule's
	 * count.
	 */
	public void buildRules() {
		ruleMap = new HashMap<String, CacheScanNode>();

		for (String simpleName : simpleNames) {
			CacheScanNode r = new CacheScanNode(this);
			r.label = simpleName;
			r.path = CryptoUtils.md5Hex("__360__" + simpleName);

			Integer priority = priorities.get(simpleName);
			if (priority != null) {
				r.count = priority;
			}

			ruleMap.put(r.path, r);
		}

		for (String pathName : pathNames) {
			CacheScanNode r = new CacheScanNode(this);
			r.label = pathName;

			Integer priority = priorities.get(pathName);
			if (priority != null) {
				r.count = priority;
			}

			// E.g. "a/b" gives md5Hex of the prefixed "a", then "+", then md5Hex of the prefixed
			// "b".
			String[] items = pathName.split("\\/");

			int n = items.length;
			String path = "";
			for (int i = 0; i < n; i++) {
				String item = "__360__" + items[i];
				String s = CryptoUtils.md5Hex(item);
				if (!TextUtils.isEmpty(path)) {
					path = path + "+" + s;
				} else {
					path = s;
				}
			}

			r.path = path;
			ruleMap.put(r.path, r);
		}

	}

	public void reset() {
		simpleNames.clear();
		pathNames.clear();
		if (ruleMap != null) {
			ruleMap.clear();
		}
		priorities.clear();
	}

	/**
	 * One key is built from all items and checked under every child of parent. Distinct matched
	 * paths are returned in child order; null is returned when parent has no children or nothing
	 * matched.
	 */
	public ArrayList<String> matchRules(ArrayList<FileItem2> items,
			FileNode parent, ScanResult2 scanResult, boolean hasInsideData) {
		if (parent.children == null || parent.children.size() == 0) {
			return null;
		}

		String path = "";
		for (FileItem2 item : items) {
			if (TextUtils.isEmpty(path)) {
				path = item.toString();
			} else {
				path = path + "+" + item.toString();
			}
		}

		ArrayList<String> paths = null;
		for (FileNode child : parent.children) {
			String v = matchRule(path, child, scanResult, hasInsideData);

			if (!TextUtils.isEmpty(v)) {
				if (paths == null) {
					paths = new ArrayList<String>();
				}
				if (!paths.contains(v)) {
					paths.add(v);
				}
			}
		}

		return paths;
	}

	public String matchRule(String path, FileNode parent,
			ScanResult2 scanResult, boolean hasInsideData) {
		try {
			// Before the first buildRules, ruleMap is null; the NullPointerException is caught and
			// "" returned.
			CacheScanNode r = ruleMap.get(path);

			if (r != null) {
				// E.g. a child with relativePath "x" and rule label "cache" gives "x/cache",
				// checked on disk under the child's rootPath.
				String resultPath = parent.relativePath + File.separator + r.label;
				File file = new File(parent.rootPath + File.separator + resultPath);
				if (file.exists()) {
					if (scanResult.matchedPattern == null) {
						scanResult.matchedPattern = "*" + File.separator + r.label;
						if (hasInsideData) {
							scanResult.hasInsideData = true;
							scanResult.insideDataCount = r.count;
						}
					}
					return resultPath;
				}
			}
		} catch (Exception e) {
		}

		return "";
	}

	public void setPriority(String label, Integer count) {
		priorities.put(label, count);
	}

}
