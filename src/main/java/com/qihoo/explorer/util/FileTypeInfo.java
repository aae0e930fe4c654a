/*
 * Holds one file type's extension, MIME type, icon resource id and category, set once by the
 * constructor; no method changes them afterwards.
 */
package com.qihoo.explorer.util;

public final class FileTypeInfo {
	private String extension;
	private String mimeType;
	private int iconRes;
	private FileCategory2 category;

	/**
	 * Arguments are stored as given, without null checks.
	 */
	public FileTypeInfo(String extension, String mimeType, int iconRes,
			FileCategory2 category) {
		this.extension = extension;
		this.mimeType = mimeType;
		this.iconRes = iconRes;
		this.category = category;
	}

	private String getExtension() {
		return extension;
	}

	public final String getMimeType() {
		return mimeType;
	}

	public final int getIconRes() {
		return iconRes;
	}

	public final FileCategory2 getCategory() {
		return category;
	}
}
