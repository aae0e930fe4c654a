package com.qihoo360.mobilesafe.opti.dex;

/**
 * 存储信息
 */
public class StorageInfo 
{
	/**
	 * 是否有效
	 */
	public boolean isValid;

	/**
	 * 总大小
	 */
	public long totalSize;

	/**
	 * 已使用大小
	 */
	public long usedSize;

	/**
	 * 文件数量
	 */
	public int count;
}
