/*
 * Listing of cloud files; data and its node_list start non-null and empty, so an unfilled result
 * iterates as zero entries.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

import java.util.ArrayList;

public class FileNodeList extends GeneralInfo {
	private static final long serialVersionUID = 1L;

	public Data data = new Data();

	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;

		public String update_key = null;
		public ArrayList<YunFile> node_list = new ArrayList<YunFile>();
	}
}
