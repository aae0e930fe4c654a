/*
 * Serializable pair of a download info object and its metadata object, both null until a caller
 * sets them; the fixed serialVersionUID keeps already serialized instances readable.
 */
package com.qihoo.yunpan.sdk.android.model;

import com.qihoo.yunpan.sdk.android.http.model.DownloadGetMetaInfo;
import com.qihoo.yunpan.sdk.android.http.model.SyncGetDownloadInfo;

import java.io.Serializable;

/**
 * 通信缓存数据类，主要用于操作磁盘缓存与读取时的数据传输
 */
public class DownloadCacheInfo implements Serializable {
	private static final long serialVersionUID = -1947887264122451795L;
	
	public SyncGetDownloadInfo downloadInfo = null;
	public DownloadGetMetaInfo downloadMetaInfo = null;
}
