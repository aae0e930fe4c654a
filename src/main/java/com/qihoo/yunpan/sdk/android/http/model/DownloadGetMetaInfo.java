/*
 * Result of getMetaInfo; data stays null when the call fails before parsing.
 */
package com.qihoo.yunpan.sdk.android.http.model;

public class DownloadGetMetaInfo extends GeneralInfo {
	private static final long serialVersionUID = 1L;

	public DownloadMetaData data = null;
}
