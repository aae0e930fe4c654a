/*
 * Keeps a process-wide map from directory path to CacheEntry, persisted as text lines in the file
 * o_c_b_f_f_s under the files directory. isLoaded fills the map from that file on first use,
 * putEntry and removeEntry change it, and saveEntries writes a snapshot back. The map is static,
 * so every instance shares it; each access takes the class lock on top of the instance lock.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScanCache {
	
	private static final String TAG = ScanCache.class.getSimpleName();
	
	private final Context context;
	
	private static HashMap<String, CacheEntry> entries = new HashMap<String, CacheEntry>();
	
	public ScanCache(Context context) {
		this.context = context;
	}
	
	public synchronized boolean isLoaded() {
		synchronized (ScanCache.class) {
			// An empty map triggers a reload on every call, including when the file holds no valid
			// lines.
			if(!entries.isEmpty())
				return true;

			return loadEntries();
		}
	}
	
	private synchronized boolean loadEntries() {
		boolean rc = false;
		
		try {
			// Clearing first makes a load replace the map, not merge into it; a parse error part
			// way keeps the lines read before it and returns false.
			entries.clear();
			
			File file = new File(context.getFilesDir().getAbsolutePath(), "o_c_b_f_f_s");

			List<String> lines = FileStore.readLines(file.getAbsolutePath());
			if(lines != null) {
				for(String line : lines) {
					if(TextUtils.isEmpty(line))
						continue;
					if(line.startsWith("#"))
						continue;
					
					// Fields are encoded path, lastModified, ms, fileLength, leafCount and a 1/0
					// flag; for example X;10;25;4096;3;1 gives ms 25, fileLength 4096, leafCount 3
					// and supportFileSize true.
					String[] parts = line.split(";");
					if(parts == null || parts.length < 6)
						continue;
					
					CacheEntry entry = new CacheEntry();
					entry.path = new String(FileUtils.decode(parts[0]));
					entry.lastModified = Long.valueOf(parts[1], 10);
					entry.ms = Long.valueOf(parts[2], 10);
					entry.fileLength = Long.valueOf(parts[3], 10);
					entry.leafCount = Integer.valueOf(parts[4], 10);
					entry.supportFileSize = (Integer.valueOf(parts[5], 10) == 1) ? true : false;
					
					entries.put(entry.path, entry);
				}
			}
			
			rc = true;
			
		} catch (Exception e) {
		}
		
		return rc;
	}
	
	public synchronized void saveEntries() {
		try {
			ArrayList<String> lines = new ArrayList<String>();
			
			ArrayList<String> encryptedPaths = new ArrayList<String>();
			
			Set<Map.Entry<String, CacheEntry>> entrySet;
			synchronized (ScanCache.class) {
				// The copy is taken under the class lock, so encoding and writing run without
				// holding it.
				entrySet = new HashMap<String, CacheEntry>(entries).entrySet();
			}
			for(Map.Entry<String, CacheEntry> item : entrySet) {
				CacheEntry entry = item.getValue();
				if(entry != null && !TextUtils.isEmpty(entry.path)) {
					
					String encryptedPath = FileUtils.encode(entry.path.getBytes());
					lines.add(encryptedPath + ";" + Long.toString(entry.lastModified, 10) 
							+ ";" + Long.toString(entry.ms, 10)
							+ ";" + Long.toString(entry.fileLength, 10)
							+ ";" + Integer.toString(entry.leafCount, 10)
							+ ";" + (entry.supportFileSize ? "1" : "0"));
				}
			}
			
			FileStore.writeLines(new File(context.getFilesDir().getAbsolutePath(), 
					"o_c_b_f_f_s").getAbsolutePath(), lines);
			
		} catch (Exception e) {
		}
	}

	public synchronized CacheEntry getEntry(String path) {
		if(path == null)
			return null;
		
		synchronized (ScanCache.class) {
			return entries.get(path);
		}
	}

	public synchronized void putEntry(String path, long ms, long fileLength,
			int leafCount, boolean supportFileSize) {

		if (path == null)
			return;

		synchronized (ScanCache.class) {
			CacheEntry entry = entries.get(path);
			if (entry == null) {
				entry = new CacheEntry();
			}

			File file = new File(path);
			// Only an existing directory is stored, with lastModified read from disk now;
			// otherwise any earlier entry for the path is left as it was.
			if (file.isDirectory()) {
				entry.path = path;
				entry.lastModified = file.lastModified();
				entry.ms = ms;
				entry.fileLength = fileLength;
				entry.leafCount = leafCount;
				entry.supportFileSize = supportFileSize;

				entries.put(path, entry);
			}
		}
	}
	
	public synchronized void removeEntry(String path) {
		synchronized (ScanCache.class) {
			entries.remove(path);
		}
	}
}
