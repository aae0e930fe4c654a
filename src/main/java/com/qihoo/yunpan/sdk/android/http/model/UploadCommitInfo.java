/*
 * Result of MUpload.commit; data starts non-null and holds version, tk and autoCommit strings plus
 * the committed YunFile, which is null by default.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

public class UploadCommitInfo extends GeneralInfo {
	private static final long serialVersionUID = 1L;

	public Data data = new Data();

	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;

		public String ver = null;
		public String tk = null;
		public String autoCommit = null;
		public YunFile file = null;
	}
}
