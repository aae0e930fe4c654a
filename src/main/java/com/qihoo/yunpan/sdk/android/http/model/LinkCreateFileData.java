/*
 * Result of creating a share link; data starts non-null, its counters default to 0 and its strings
 * to null, so absent fields read as zero or null.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

public class LinkCreateFileData extends GeneralInfo {
	private static final long serialVersionUID = 1L;

	public Data data = new Data();

	/**
	 * Counters and status are ints, while ids, times and URLs, including deadline and create_time,
	 * are kept as strings.
	 */
	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;

		public int type = 0;
		public int node_count = 0;
		public int visit_count = 0;
		public int download_count = 0;
		public int save_count = 0;
		public int status = 0;
		public String sid = null;
		public String qid = null;
		public String shorturl = null;
		public String first_nid = null;
		public String first_scid = null;
		public String nids_md5 = null;
		public String password = null;
		public String deadline = null;
		public String create_time = null;
		public String url = null;
		public String basename = null;
		public String name = null;
	}
}
