package com.qihoo.yunpan.sdk.android.http.group.model;

import java.io.Serializable;

/**
 * Download addresses of a group file: url_1 is tried first, then url_2.
 */
public class GroupDownloadFile implements Serializable {
	private static final long serialVersionUID = 1L;

	public String url_1 = null;
	public String url_2 = null;
}
