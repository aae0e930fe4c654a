package com.qihoo360.mobilesafe.opti.i.whitelist;

/**
 * 用户黑白名单中的一条记录.
 */
public class UserBWRecord {

	public String packageName;
	/** 0 不清理, 其它为清理. */
	public int flag;
	/** 6 为用户白名单. */
	public int type;
	/** 按路径记录的项 (如安装包) 的路径. */
	public String path;
}
