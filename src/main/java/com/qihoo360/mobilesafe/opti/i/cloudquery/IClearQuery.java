package com.qihoo360.mobilesafe.opti.i.cloudquery;

import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;

import java.util.List;

/**
 * 按应用查询其在存储卡上的垃圾路径.
 */
public interface IClearQuery {

	/**
	 * 返回该包名对应的路径，每条的 bundle "subList" 含其下的子目录及说明；查不到时为空列表或 null.
	 */
	List<TrashInfo> queryAppPathList(String packageName);

	/** 释放查询所占的资源. */
	void destroy();
}
