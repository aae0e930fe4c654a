/*
 * Keeps a path-to-CacheEntry map in a static field, so every FileInfoCache instance sees the same
 * data. The map is persisted as one semicolon-separated line per entry in a file under the app's
 * files directory. isLoaded fills the map from that file on demand, getEntry, putEntry and
 * removeEntry read and change it under the class lock, and saveEntries writes a snapshot of it
 * back. Changes live only in memory until saveEntries runs, and getEntry finds nothing until
 * isLoaded or putEntry has filled the map.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileInfoCache {
	private static final String TAG = FileInfoCache.class.getSimpleName();

	private final Context context;

	/**
	 * Shared by all instances; every read or change goes through the FileInfoCache.class lock.
	 */
	private static HashMap<String, CacheEntry> entries = new HashMap<String, CacheEntry>();

	public FileInfoCache(Context context) {
		this.context = context;
	}

	public synchronized boolean isLoaded() {
		synchronized (FileInfoCache.class) {
			// An empty map counts as not loaded, so the file is read again on each call while it
			// yields no valid line; false comes back only when loading throws.
			return entries.isEmpty() ? loadEntries() : true;
		}
	}

	private synchronized boolean loadEntries() {
		try {
			entries.clear();
			List<String> lines = FileUtils.readLines(new File(context
					.getFilesDir().getAbsolutePath(), "o_c_b_f_f_s") //$NON-NLS-1$
					.getAbsolutePath());

			if (lines != null) {
				for (String line : lines) {
					if (TextUtils.isEmpty(line)) {
						continue;
					}

					if (line.startsWith("#")) { //$NON-NLS-1$
						continue;
					}

					// Expected fields in order: encoded path, lastModified, size, cacheSize,
					// fileCount and 1 for enabled, all base 10; lines with fewer than six fields
					// are skipped and extra fields are ignored.
					String[] values = line.split(";"); //$NON-NLS-1$
					if (values == null || values.length < 6) {
						// invalid
						continue;
					}

					CacheEntry entry = new CacheEntry();
					entry.path = new String(FileUtils2.decode(values[0]));
					// A field that is not a number throws, which ends the whole load with false
					// while entries parsed from earlier lines stay in the map.
					entry.lastModified = Long.valueOf(values[1], 10);
					entry.size = Long.valueOf(values[2], 10);
					entry.cacheSize = Long.valueOf(values[3], 10);
					entry.fileCount = Integer.valueOf(values[4], 10);
					entry.enabled = Integer.valueOf(values[5], 10).intValue() == 1;

					// A repeated path replaces the entry from the earlier line.
					entries.put(entry.path, entry);
				}
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public synchronized void saveEntries() {
		try {
			ArrayList<String> lines = new ArrayList<String>();
			ArrayList<CacheEntry> values = new ArrayList<CacheEntry>();

			HashMap<String, CacheEntry> copy;
			synchronized (FileInfoCache.class) {
				// Only the map is copied, so the file is written outside the class lock while the
				// CacheEntry objects stay shared with the live map.
				copy = new HashMap<String, CacheEntry>(entries);
			}
			for (Map.Entry<String, CacheEntry> entry : copy.entrySet()) {
				CacheEntry value = entry.getValue();
				// Null values and entries without a path are left out of the file.
				if (value != null && !TextUtils.isEmpty(value.path)) {
					// Same field order and base-10 format that loadEntries parses, e.g. an enabled
					// entry ends with ";1".
					lines.add(FileUtils2.encode(value.path.getBytes())
							+ ";" + Long.toString(value.lastModified, 10) //$NON-NLS-1$
							+ ";" + Long.toString(value.size, 10) //$NON-NLS-1$
							+ ";" + Long.toString(value.cacheSize, 10) //$NON-NLS-1$
							+ ";" + Integer.toString(value.fileCount, 10) //$NON-NLS-1$
							+ ";" + (value.enabled ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			
			// Any exception while building or writing the lines is swallowed, so the caller never
			// learns that a save failed.
			FileUtils.writeLines(
					new File(context.getFilesDir().getAbsolutePath(),
							"o_c_b_f_f_s").getAbsolutePath(), lines); //$NON-NLS-1$
		} catch (Exception e) {
		}
	}

	public synchronized CacheEntry getEntry(String path) {
		synchronized (FileInfoCache.class) {
			return path == null ? null : entries.get(path);
		}
	}

	/**
	 * Stores totals only for a path that is an existing directory; otherwise nothing changes, not
	 * even an entry already stored. lastModified is read from the file system at call time, and an
	 * existing entry is updated in place.
	 */
	public synchronized void putEntry(String path, long size, long cacheSize, int fileCount,
			boolean allFilesCanBeRemoved) {
		synchronized (FileInfoCache.class) {
			if (path != null) {
				CacheEntry entry = entries.get(path);
				if (entry == null) {
					entry = new CacheEntry();
				}
				File file = new File(path);
				if (file.isDirectory()) {
					entry.path = path;
					entry.lastModified = file.lastModified();
					entry.size = size;
					entry.cacheSize = cacheSize;
					entry.fileCount = fileCount;
					entry.enabled = allFilesCanBeRemoved;
				
					entries.put(path, entry);
				}
			}
		}
	}

	public synchronized void removeEntry(String path) {
		synchronized (FileInfoCache.class) {
			entries.remove(path);
		}
	}
}
