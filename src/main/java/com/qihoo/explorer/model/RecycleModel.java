/*
 * Describes one recycle bin entry: where the file lived, its name, size, timestamps, directory
 * flag and selection and visibility state. Its stored copy is addressed by a coded name derived
 * from the name and deletion time, placed under the disk root plus AppConstants.RECYCLE_BIN_PATH.
 * Constructors funnel into the eight-argument one, and the shorter ones use the current time as
 * the deletion time.
 */
package com.qihoo.explorer.model;

import android.text.TextUtils;

import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.util.AppUtils;

import java.io.File;

public class RecycleModel {
    private long mDeleteTime;

    private String mRelativePath;
    private String mName;
    private long mSize;
    private long mLastModifyTime;
    private boolean mIsDirectory;
    private boolean mSelected;
    private String mCodeName;
    private String mDisk;
    /**
     * Holds VISIBLE (0) or INVISIBLE (8) as passed in; the constructors do not check the value.
     */
    private int mVisibility = 0;

    public static final int VISIBLE = 0;
    public static final int INVISIBLE = 8;

    public RecycleModel(String disk, File deletedFile, int visibility) {
        this (disk, deletedFile.getParent(), deletedFile.getName(), deletedFile.length(), deletedFile.lastModified(),
                deletedFile.isDirectory(), visibility);
    }

    public RecycleModel(String disk, String deletedPath, String deletedName, long size, long lastModifyTime,
                        boolean isDirectory, int visibility) {
        this(disk, deletedPath, deletedName, size, lastModifyTime, isDirectory,
                System.currentTimeMillis(), visibility);
    }

    public RecycleModel(String disk, String deletedPath, String deletedName, long size, long lastModifyTime,
                        boolean isDirectory, long deleteTime, int visibility) {
        mName = deletedName;
        mSize = size;
        mDisk = disk;
        // Normalises the original directory to end with a separator so getAbsolutePath is a plain
        // concatenation.
        mRelativePath = deletedPath.endsWith(File.separator) ? deletedPath : deletedPath + File.separator;
        mVisibility = visibility;
        mLastModifyTime = lastModifyTime;
        mIsDirectory = isDirectory;
        mDeleteTime = deleteTime;
        mSelected = false;

    }

    public String getAbsoluteCodedPath() {
        return mDisk + AppConstants.RECYCLE_BIN_PATH + getCodedName();
    }

    public String getAbsolutePath() {
        return mRelativePath + mName;
    }

    /**
     * Computed once from the name followed by the decimal deletion time through AppUtils.md5Hex,
     * then cached; an entry named "a.txt" deleted at 1000 hashes the string "a.txt1000".
     */
    public String getCodedName() {
        if (TextUtils.isEmpty(mCodeName)) {
            mCodeName = AppUtils.md5Hex(mName + String.valueOf(mDeleteTime));
        }
        return mCodeName;
    }

    public long getDeleteTime() {
        return mDeleteTime;
    }

    public String getDisk() {
        return mDisk;
    }


    /**
     * 1 for a directory, 0 for a file.
     */
    public int getFileType() {
        return mIsDirectory ? 1 : 0;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mRelativePath;
    }

    public boolean getSelected() {
        return mSelected;
    }

    public long getSize() {
        return mSize;
    }

    public int getVisibility() {
        return mVisibility;
    }

    public boolean isDirectory() {
        return mIsDirectory;
    }

    public long lastModified() {
        return mLastModifyTime;
    }

    public long length() {
        return mSize;
    }


    public void setSelected(boolean selected) {
        mSelected = selected;
    }

}
