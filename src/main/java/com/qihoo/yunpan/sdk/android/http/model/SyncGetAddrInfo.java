/*
 * Upload address result; UploadRequester and UploadCommitter require a non-empty data.tk, and
 * SdkConfig.getSyncProxyUrl derives their host from this data.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

public class SyncGetAddrInfo extends GeneralInfo {
	private static final long serialVersionUID = 1L;

	public Data data = new Data();

	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;

		public String autoCommit = null;
		public String tk = null;
		public String up = null;
		public String proxy = null;
		public String ver = null;
		public int found = 0;
		public YunFile file = null;
	}
}
