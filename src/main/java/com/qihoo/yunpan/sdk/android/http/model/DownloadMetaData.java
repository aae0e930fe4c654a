/*
 * Metadata of a downloadable file; counts, sizes and times are strings, and block_info starts as
 * an empty list rather than null.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.util.ArrayList;
import java.io.Serializable;

public class DownloadMetaData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String btotal = null;
	public String fsize = null;
	public String fctime = null;
	public String fmtime = null;
	public String ver = null;
	public ArrayList<BlockInfo> block_info = new ArrayList<BlockInfo>();
}
