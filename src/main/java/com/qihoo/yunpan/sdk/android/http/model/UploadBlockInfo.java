/*
 * Result of one block upload; data starts non-null, and its only field, an interval string,
 * defaults to null.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

public class UploadBlockInfo extends GeneralInfo {
	private static final long serialVersionUID = 1L;

	public Data data = new Data();

	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;

		public String interval = null;
	}
}
