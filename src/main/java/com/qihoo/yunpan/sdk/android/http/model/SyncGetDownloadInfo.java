/*
 * Download info result; data.file_info lists DownloadFileInfo entries and starts empty, while the
 * separate downloadInfo field holds one entry and starts null.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

import java.util.ArrayList;

public class SyncGetDownloadInfo extends GeneralInfo {
	private static final long serialVersionUID = 1L;

	public DownloadFileInfo downloadInfo = null;
	public Data data = new Data();

	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;

		public ArrayList<DownloadFileInfo> file_info = new ArrayList<DownloadFileInfo>();
	}
}
