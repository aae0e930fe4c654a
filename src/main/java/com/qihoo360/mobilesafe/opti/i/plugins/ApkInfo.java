/*
 * Plain data holder for one package file, filled field by field by whoever scans for it.
 */
package com.qihoo360.mobilesafe.opti.i.plugins;

/**
 * 一个安装包文件的信息.
 */
public class ApkInfo {

	public String path;
	/** 2 表示无法解析的安装包. */
	public int dataType;
	/** 安装包清单中的包名与版本. */
	public String packageName;
	public String versionName;
	/**
	 * Paired with versionName; both come from the package's manifest.
	 */
	public int versionCode;
	/** 应用名. */
	public String label;
}
