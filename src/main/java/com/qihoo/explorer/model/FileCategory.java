/*
 * Groups the FileItem objects found for one category, keeping their total byte size in capacity
 * and a set of absolute paths for duplicate checks and lookups. The path set is built lazily: when
 * empty it is refilled from the item list on the next lookup, so items added through the list
 * overload or through the live list from getFileItems are indexed only while the set is empty.
 * initFileItems and reset clear items, paths and capacity together, and reset also marks the
 * category unscanned.
 */
package com.qihoo.explorer.model;

import com.qihoo.explorer.appfile.AppInfo;
import com.qihoo.explorer.util.FileCategory2;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * the file category item model
 */
public class FileCategory implements Serializable, Cloneable{
	private static final long serialVersionUID = 127196368677383511L;

	private String mName;

	private FileCategory2 mCategory;

	private int mIcon;

	private HashSet<String> mFilePaths;

	private ArrayList<FileItem> mFileItems;

	/**
	 * whether files under this category have been scanned
	 */
	public boolean scanned = false;
	/**
	 * whether click this item
	 */
	public boolean clicked = false;

	public boolean isDeletedFile = false;

    public long capacity = 0L;

    /**
     * The app whose data files this category lists (APPFILE_SUB).
     */
    public AppInfo appInfo;

	public FileCategory(String name, int icon, FileCategory2 category) {
		setName(name);
		this.mIcon = icon;
		this.mCategory = category;

		mFilePaths = new HashSet<String>();
		mFileItems = new ArrayList<FileItem>();
	}

	public void addFileItems(FileItem fileItem) {
		File file = fileItem.getFile();
		// Missing or zero-length files are skipped, so they never count toward capacity.
		if (!file.exists() || file.length() == 0)
			return;

		String path = file.getAbsolutePath();
		boolean found = findFileItemsByPath(path);
		if (found) {
			return;
		}
		mFilePaths.add(path);
		mFileItems.add(fileItem);
		capacity += file.length();
	}

	public void addFileItems(List<FileItem> mFileItemList) {
		// Unlike the single-item overload, this skips the existence, size and duplicate checks; a
		// non-empty mFilePaths index is extended with the new paths.
		mFileItems.addAll(mFileItemList);
		for(FileItem fi : mFileItemList) {
			capacity += fi.getFileSize();
			if (!mFilePaths.isEmpty()) {
				mFilePaths.add(fi.getFile().getAbsolutePath());
			}
		}
	}

	public boolean deleteFileItemByPath(String path) {
		boolean found = findFileItemsByPath(path);
		if (found) {
			mFilePaths.remove(path);
			int size = mFileItems.size();
			for (int i = 0; i < size; i++) {
				if (mFileItems.get(i).getFile().getAbsolutePath().equals(path)) {
					// Subtracts the size recorded on the item, which can differ from the file
					// length the single-item overload added.
					capacity -= mFileItems.get(i).getFileSize();
					mFileItems.remove(i);
					return true;
				}
			}
			return false;
		}
		// A path that is not in the index also returns true; false comes only when the index has
		// the path but no item matches it.
		return true;
	}

	public boolean findFileItemsByPath(String path) {
		// An empty index with items present means it has not been built yet, so it is rebuilt from
		// every item before the lookup.
		if (mFilePaths.size() == 0) {
			if (mFileItems.size() == 0) {
				return false;
			}
			for (int i = 0; i < mFileItems.size(); i++) {
				mFilePaths.add(mFileItems.get(i).getFile().getAbsolutePath());
			}
		}

		return mFilePaths.contains(path);
	}

	public FileCategory2 getCategory() {
		return mCategory;
	}

	public int getCount() {
		return mFileItems.size();
	}

	public FileItem getFileItemByPath(String path) {
		boolean found = findFileItemsByPath(path);
		if (found) {
			for (FileItem fileItem : mFileItems) {
				if (fileItem.getFile().getAbsolutePath().equals(path)) {
					return fileItem;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Returns the live list; changes made through it bypass capacity and the path index.
	 */
	public ArrayList<FileItem> getFileItems() {
		return mFileItems;
	}

	public int getIcon() {
		return mIcon;
	}

	public String getName() {
		return mName;
	}

	public void initFileItems() {
		mFileItems.clear();
		mFilePaths.clear();
		capacity = 0L;
	}

    public void reset() {
        initFileItems();
        scanned = false;
    }

	public void setIcon(int icon) {
		this.mIcon = icon;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

}
