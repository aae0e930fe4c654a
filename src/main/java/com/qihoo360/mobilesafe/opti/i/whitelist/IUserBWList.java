package com.qihoo360.mobilesafe.opti.i.whitelist;

import java.util.List;

/**
 * 用户黑白名单.
 */
public interface IUserBWList {

	/** 名单中的全部记录. */
	List<UserBWRecord> getList();

	/** 加入一条记录. */
	void addRecord(UserBWRecord record);

	/** 移除一条记录. */
	void removeRecord(UserBWRecord record);

	/** 把名单存入其文件; 增删之后调用. */
	void save();
}
