/*
 * Has the same packageName, flag and type fields as UserBWRecord, but no path.
 */
package com.qihoo360.mobilesafe.opti.i.whitelist;

/**
 * 系统黑白名单中的一条记录.
 */
public class SysBWRecord {

	public String packageName;
	public int flag;
	public int type;
}
