/*
 * Describes one local or cloud file entry for display: directory path, name, length, modification
 * time and directory, zipped and selected flags. Every constructor funnels into the eight-argument
 * one, which normalises the path, and a directory keeps its child count in the length field.
 */
package com.qihoo.explorer.model;

import android.net.Uri;

import java.io.File;

public class FileInfo {
	private String mName;
	private String mPath;
	private long   mLength;
	private long   mLastModified;
	private boolean mIsDirectory;
	private boolean mIsZipped;
	private boolean mSelected;
	private String  mSurface;
	private int     mExField = -1;
	private ExType mExType;

	public enum ExType {
		Local,
		Cloud
	}

	public FileInfo (String filePath, String fileName, long length, long lastModified, boolean isDirectory) {
		this(filePath, fileName, length, lastModified, isDirectory, false, "", ExType.Local);
	}

	public FileInfo (String filePath, String fileName, long length, long lastModified, boolean isDirectory, boolean isZipped) {
        this(filePath, fileName, length, lastModified, isDirectory, isZipped, "", ExType.Local);
    }

	public FileInfo (String filePath, String fileName, long length, long lastModified, boolean isDirectory, ExType exType) {
		this(filePath, fileName, length, lastModified, isDirectory, false, "", exType);
	}

	public FileInfo (String filePath, String fileName, long length, long lastModified, boolean isDirectory, boolean isZipped, String surface, ExType exType) {
		this.mName = fileName;
		// The path always ends with a separator so getAbsolutePath can concatenate: "/sdcard" and
		// "/sdcard/" both become "/sdcard/", giving "/sdcard/a.txt" for the name "a.txt".
		this.mPath = filePath + (filePath.endsWith(File.separator) ? "" : File.separator);
		this.mLength = length;
		this.mLastModified = lastModified;
		this.mIsDirectory = isDirectory;
		this.mIsZipped = isZipped;
		this.mSelected = false;
		this.mSurface = surface;
		this.mExType = exType;
	}


	/**
	 * Builds a directory entry stamped with the current time; mKBAllSize lands in the length
	 * field, so it reads back through getChildrenCount.
	 */
	public FileInfo (String filePath, String fileName, long mKBAllSize, String surface) {
        this(filePath, fileName, mKBAllSize, System.currentTimeMillis(), true, false, surface, ExType.Local);
	}


	public String getAbsolutePath() {
		return mPath + mName;
	}

	/**
	 * Files report 0 because for them the length field holds a byte size, not a count.
	 */
	public long getChildrenCount () {
		return mIsDirectory ? mLength : 0;
	}

	public int getExField () {
		return mExField;
	}

    public ExType getExType () {
        return mExType;
    }


	public String getName() {
		return mName;
	}

	public String getPath() {
		return mPath;
	}

	public boolean getSelected () {
        return mSelected;
    }

	
	public String getSurface() {
		return mSurface;
	}

	/**
	 * Returns null when no file exists at the absolute path at call time.
	 */
	public Uri getUri() {
		File file = new File(getAbsolutePath());
		if(!file.exists()) {
			return null;
		}
		else {
			return Uri.fromFile(file);
		}
	}

	public boolean isDirectory () {
		return mIsDirectory;
	}
	
	public boolean isZipped () {
        return mIsZipped;
    }

	public long lastModified () {
		return mLastModified;
	}

	public long length () {
		return mLength;
	}

	/**
	 * Ignored for plain files, so a file's byte length can't be overwritten here.
	 */
	public void setChildrenCount (long childrenCount) {
        if (mIsDirectory) {
            mLength = childrenCount;
        }
    }

    public void setExField (int exField) {
        mExField = exField;
    }

	public void setSelected (boolean selected) {
        mSelected = selected;
    }

}
