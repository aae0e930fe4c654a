/*
 * Describes one cloud file to download; getMetaInfo needs fpath and fhash, sends nid and dt when
 * present, and takes its host from url or proxy.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

public class DownloadFileInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String fpath = null;
	public String ver = null;
	public String ctime = null;
	public String mtime = null;
	public String fsize = null;
	public String fhash = null;
	public String nid = null;
	public String dt = null;
	public String url = null;
	public String proxy = null;
}
