/*
 * Result carrying one video URL string, null until a response sets it.
 */
package com.qihoo.yunpan.sdk.android.http.model;

public class FileVideoUrlInfo extends GeneralInfo {
	private static final long serialVersionUID = 1L;

	public String url = null;
}
