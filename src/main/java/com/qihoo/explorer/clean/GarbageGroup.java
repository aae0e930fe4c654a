/*
 * One row of the garbage list: a title, an icon, the collected file paths, their running byte
 * total and a selection flag. The scan adds files with sizes supplied by the caller. clear empties
 * the paths and the size but leaves the selection, which resetScan resets separately.
 */
package com.qihoo.explorer.clean;

import android.graphics.drawable.Drawable;

import com.qihoo.explorer.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class GarbageGroup {
	final CleanGarbageFragment fragment;
	
	String title;
	Drawable icon;
	private List<String> files;
	private long size;
	private boolean selected;
	
	public GarbageGroup(CleanGarbageFragment fragment, int title, int icon) {
		this.fragment = fragment;
		this.title = fragment.getString(title);
		this.icon = fragment.activity.getResources().getDrawable(icon);
		selected = false;
		files = new ArrayList<String>();
		size = 0;
	}
	
	/**
	 * Reads the length itself and counts only files that exist and are not directories.
	 */
	private void addFile(String filePath) {
		this.files.add(filePath);
		File file = new File(filePath);
		if (file.exists() && !file.isDirectory()) {
			this.size += file.length();
		}
	}

	public final List<String> getFiles() {
		return files;
	}

	public final long getSize() {
		return size;
	}

	public final void setSize(long size) {
		this.size = size ;
	}

	public final void addFile(String filePath, long size) {
		this.files.add(filePath);
		this.size += size;
	}

	public final void addFiles(List<String> directFiles, long dirSize) {
		this.files.addAll(directFiles);
		this.size += dirSize;
	}
	
	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final long getCount() {
		// Returns the larger of path count and byte total, so 3 paths totalling 2048 bytes give
		// 2048.
		return Math.max(files.size(), size);
	}
	
	public final String getSizeText() {
		return FileUtils.formatSizeWithDigits(size, 2);
	}

	public final void clear() {
		size = 0;
		files.clear();
	}
}
