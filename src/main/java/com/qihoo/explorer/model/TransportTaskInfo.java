/*
 * Mutable record of one upload or download task: progress, status, size, names, hash and
 * timestamps.
 */
package com.qihoo.explorer.model;

public class TransportTaskInfo {

	//任务状态
	public static final int READY = 0;//开始
	public static final int ONLY_WIFI = 1;//只通过wifi传输
	public static final int PAUSE = 2;//暂停
	/**
	 * Status codes are 0, 1, 2 and 3, with completion at 200 rather than 4.
	 */
	public static final int SUCCESS = 200;//完成
	public static final int ERROR = 3;//错误
	
	public int progress = 0;
	public int status;
	public int version;
	public long modifyTime;
	public String fullpath = "";
	public String remoteFileName;
	public String name = "";
	public String localFileName;
	public String thumb;
	public String time;
	public String hash;
	public long size;

	public enum Type {
		Upload,
		Download
	}
}
