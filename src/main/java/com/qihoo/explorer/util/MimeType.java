/*
 * Holds one extension's MIME string, icon drawable id and category, all set once in the
 * constructor and read through getters; the extension itself is readable only through a private
 * getter.
 */
package com.qihoo.explorer.util;

public final class MimeType {
	private String extension;
	private String mimeType;
	private int iconRes;
	private FileCategory2 category;
	public MimeType(String ext, String mimeType, int iconRes, FileCategory2 category) {
		this.extension = ext;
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
