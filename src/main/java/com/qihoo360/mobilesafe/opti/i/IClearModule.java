package com.qihoo360.mobilesafe.opti.i;

import android.content.Context;

import com.qihoo360.mobilesafe.opti.i.cloudquery.IClearQuery;
import com.qihoo360.mobilesafe.opti.i.processclear.IProcessCleaner;
import com.qihoo360.mobilesafe.opti.i.trashclear.ITrashClear;
import com.qihoo360.mobilesafe.opti.i.whitelist.IUserBWList;

/**
 * 清理插件的模块，由 com.qihoo360.plugin.clear.Entry.getModule 返回；宿主从它取得插件各功能的实现.
 */
public interface IClearModule {

	/** 按应用查询垃圾路径. */
	IClearQuery getClearQueryImpl(Context context);

	/** 进程清理. */
	IProcessCleaner getProcessCleanerImpl(Context context);

	/** 垃圾扫描与清理. */
	ITrashClear getTrashClearImpl(Context context);

	/** 用户黑白名单，type 为名单编号 (2 缓存, 3 安装包, 4 卸载残留). */
	IUserBWList getUserBWListImpl(Context context, int type);
}
