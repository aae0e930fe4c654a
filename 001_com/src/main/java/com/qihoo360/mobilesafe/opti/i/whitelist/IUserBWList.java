package com.qihoo360.mobilesafe.opti.i.whitelist;

import java.util.List;

/**
 * 用户黑白名单.
 */
public interface IUserBWList {

	/** 名单中的全部记录. */
	List<UserBWRecord> getList();
}
