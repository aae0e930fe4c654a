/*
 * Carries out file-system work on request: measuring a directory, listing entries without a live
 * owner, emptying a directory, deleting listed files and probing whether a directory is writable.
 * handleQuery and handleCommand dispatch on integer codes and read their inputs from a Bundle
 * under "dir_path" and "file_path_list". Query 12 returns its list under the same key that command
 * 22 reads, so that result can be passed straight back for deletion. addPending and removePending
 * track outstanding paths under one lock, and once the list is empty the process kills itself on a
 * new thread.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DirCleaner {
	private static final String TAG = DirCleaner.class.getSimpleName();
	/**
	 * Guarded by lock; duplicates are allowed, and remove() drops only one occurrence per call.
	 */
	private final ArrayList<String> pendingPaths;

	// lock Cache pending status
	private final Object lock = new Object();

	public DirCleaner() {
		pendingPaths = new ArrayList<String>();
	}

	public int addPending(String contentPath) throws RemoteException {
		synchronized (lock) {
			pendingPaths.add(contentPath);
		}
		return 0;
	}

	public int removePending(String path) throws RemoteException {
		synchronized (lock) {
			pendingPaths.remove(path);
			// This also fires when the list was already empty, for example when a path that was
			// never added is removed.
			if (pendingPaths.size() == 0) {
				new Thread(new SelfKillTask(this)).start();
			}
		}
		return 0;
	}

	/**
	 * Code 12 lists entries without a live owner; any other code returns the total size and
	 * top-level entry count of the directory. The result is null when params is null, the path is
	 * not a directory, the size is 0 or anything throws.
	 */
	public Bundle handleQuery(int cmd, Bundle params) throws RemoteException {
		Bundle result = null;
		if (params != null) {
			// A missing key yields null, and new File(null) throws NullPointerException, which the
			// Throwable catch turns into a null result.
			String contentPath = params.getString("dir_path");
			try {
				switch (cmd) {
				case 12:
					result = collectFiles(contentPath);
					break;
				default: {
					File contentDir = new File(contentPath);
					if (contentDir.exists() && contentDir.isDirectory()) {
						long[] computeVal = computeSizeAndCount(contentDir);
						if (computeVal != null && computeVal[0] > 0) {
							result = new Bundle();
							result.putLong("size", computeVal[0]);
							result.putLong("count", computeVal[1]);
						}
					}
					break;
				}
				}
			} catch (Throwable e) {
			}
		}
		return result;
	}

	/**
	 * 执行清理命令：21 清空目录，22 删除指定的文件列表
	 * */
	public int handleCommand(int cmd, Bundle params) throws RemoteException {
		// Always returns 0; a null Bundle or an unknown code does nothing.
		if (params != null) {
			switch (cmd) {
			case 21:
				clearDirectory(params.getString("dir_path"));
				break;
			case 22:
				ArrayList<String> fileList = params.getStringArrayList("file_path_list");
				if (fileList != null) {
					deleteFiles(fileList);
				}
				break;
			}
		}
		return 0;
	}

	private void clearDirectory(String path) {
		// The dalvik cache path is never cleared here; for any other path only its children are
		// deleted and the directory itself remains.
		if (!"/data/dalvik-cache".equals(path)) {
			File f = new File(path);
			File[] files = f.listFiles();
			if (files != null) {
				for (File file : files) {
					deleteRecursive(file);
				}
			}
		}
	}

	private void deleteFiles(List<String> fileList) {
		try {
			final List<String> filesToDelete = fileList;
			for (int i = 0, size = filesToDelete.size(); i < size; i++) {
				String path = filesToDelete.get(i);
				File file = new File(path);
				file.delete();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * When fn.Service.isSymlink returns true for a directory, only that entry is deleted without
	 * recursing into it. The method returns false at the first child that fails, which leaves that
	 * child's later siblings in place.
	 */
	private boolean deleteRecursive(File file) {
		if (file.isDirectory() && !fn.Service.isSymlink(file)) {
			String[] names = file.list();
			if (names != null) {
				for (String str : names) {
					if (!deleteRecursive(new File(file, str))) {
						return false;
					}
				}
			}
		}
		return file.delete();
	}

	/**
	 * 
	 * @return long[] size and file count of dir or file
	 */
	private long[] computeSizeAndCount(File f) {
		// Index 0 holds bytes summed recursively and index 1 counts only direct children. Example:
		// a folder holding one subfolder with three 10-byte files gives {30, 1}.
		long[] result = new long[2];
		if (f.isFile()) {
			result[0] = f.length();
			result[1] = 1;
		} else {
			final File fileList[] = f.listFiles();
			long size = 0;
			if (fileList != null) {
				for (File file : fileList) {
					size += computeSize(file);
				}
				result[1] = fileList.length;
			}
			result[0] = size;
		}
		return result;
	}

	private long computeSize(File f) {
		long size = 0;
		if (f.isFile()) {
			size = f.length();
		} else {
			final File fileList[] = f.listFiles();
			if (fileList != null) {
				for (File file : fileList) {
					size += computeSize(file);
				}
			}
		}
		return size;
	}

	/**
	 * Only direct children are checked, and each size comes from File.length() without recursion.
	 * The result is null when the owner-less total is 0.
	 */
	private Bundle collectFiles(String contentPath) {
		Bundle bundle = null;
		File contentDir = new File(contentPath);
		if (contentDir.exists() && contentDir.isDirectory()) {
			File fileList[] = contentDir.listFiles();
			if (fileList != null) {
				ArrayList<String> validFileList = new ArrayList<String>();
				long realFileTotalSize = 0;
				long realFileCount = 0;
				for (File f : fileList) {
					if (!hasLiveOwner(f)) {
						realFileTotalSize += f.length();
						realFileCount++;
						validFileList.add(f.getAbsolutePath());
					}
				}
				if (realFileTotalSize <= 0) {
					return null;
				}

				bundle = new Bundle();
				bundle.putLong("size", realFileTotalSize);
				bundle.putLong("count", realFileCount);
				bundle.putStringArrayList("file_path_list", validFileList);
			}
		}
		return bundle;
	}

	private boolean hasLiveOwner(File f) {
		String name = f.getName();
		String[] nameItems = name.split("@");
		if (nameItems != null && nameItems.length >= 2) {
			int count = nameItems.length - 1;
			String installResDirPath = "";
			for (int i = 0; i < count; i++) {
				String pathItem = nameItems[i];
				if (!TextUtils.isEmpty(installResDirPath)) {
					installResDirPath = installResDirPath + File.separator + pathItem;
				} else {
					installResDirPath = pathItem;
				}
			}
			File installResDir = new File(installResDirPath);
			return installResDir.exists();
		}
		return false;
	}

	/**
	 * Returns false both for a missing path and for a failed delete.
	 */
	public boolean deleteFile(String path) throws RemoteException {
		final File file = new File(path);
		if (file.exists()) {
			return file.delete();
		}
		return false;
	}

	/**
	 * Creates and then removes a file named by the current millisecond inside path. If such a file
	 * already exists, success comes from deleting it instead.
	 */
	public boolean testWritable(String path) throws RemoteException {
		boolean success = false;
		long time = System.currentTimeMillis();
		File f = new File(path + File.separator + time);
		if (f.exists()) {
			try {
				success = f.delete();
			} catch (Exception e) {
			}
		} else {
			try {
				success = f.createNewFile();
			} catch (IOException e) {
			}
			if (success) {
				f.delete();
			}
		}
		return success;
	}
}
