/*
 * Result of MUpload.request; data.tid is what commit requires, and block_info, unlike most list
 * fields here, starts null rather than empty.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

import java.util.ArrayList;

public class UploadRequestInfo extends GeneralInfo {
	private static final long serialVersionUID = 1L;

	public Data data = new Data();

	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;

		public int btotal = 0;
		public String tid = null;
		public ArrayList<UploadBlock> block_info = null;
	}
}
