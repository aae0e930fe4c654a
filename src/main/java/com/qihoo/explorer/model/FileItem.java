/*
 * Pairs a File with a size and a selection flag, plus an optional surface path and info text. The
 * size is fixed at construction and changes only through setFileSize.
 */
package com.qihoo.explorer.model;

import com.qihoo.explorer.util.FileUtils;

import java.io.File;
import java.io.Serializable;

public class FileItem implements Serializable {
	private static final long serialVersionUID = 2296924203302139098L;

	private boolean mSelected;

	private File mFile;
	
	private long fileSize;

    private String mSurfacePath;

    /**
     * Description of the file, such as the cleaning engine's note for an app's data file.
     */
    private String mInfo;

	/**
	 * Negative sizes clamp to 0 and a null surface path becomes empty; the File points at the
	 * surface path's parent directory, not the path itself.
	 */
	public FileItem (long fileSize, String surfacePath) {
		if (fileSize < 0)
			fileSize = 0;
        if (surfacePath == null)
            surfacePath = "";
		this.mSelected = false;
        this.mSurfacePath = surfacePath;
		this.mFile = new File(FileUtils.getParentDirectory(surfacePath));
		this.fileSize = fileSize;
	}


	public FileItem(File file) {
		this.mFile = file;
		this.mSelected = false;
        this.mSurfacePath = "";
		this.fileSize = file.length();
	}
	
	public FileItem(String filePath) {
        this(new File(filePath));
	}
	/**
	 * File.length() returns 0 for a missing file, so orgSize is kept whenever the file is absent
	 * or empty.
	 */
	public FileItem(String filePath, long orgSize) {
		this.mSelected = false;
		this.mFile = new File(filePath);
		long size = this.mFile.length();
		this.fileSize = size>0?size:orgSize;
        this.mSurfacePath = "";
	}

	public File getFile() {
		return mFile;
	}
	
	public long getFileSize() {
		return fileSize;
	}

	public boolean getSelected() {
		return mSelected;
	}
	
	public String getSurfacePath () {
        // setSurfacePath can store null, so the getter turns it back into an empty string and
        // never returns null.
        if (mSurfacePath == null)
            mSurfacePath = "";
        return mSurfacePath;
    }

	public void setFileSize(long size) {
		this.fileSize = size;
	}

	public void setSelected(boolean selected) {
		this.mSelected = selected;
	}

	public void setSurfacePath (String path) {
	    mSurfacePath = path;
    }

	public void setInfo(String info) {
		this.mInfo = info;
	}

}
