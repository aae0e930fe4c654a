/*
 * Result holding the created directory as a YunFile, null by default.
 */
package com.qihoo.yunpan.sdk.android.http.model;

public class FileCreateDirInfo extends GeneralInfo {
	private static final long serialVersionUID = 1L;

	public YunFile data = null;
}
