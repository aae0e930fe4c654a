/*
 * Mutable state for one ProcessClearManager.runClearTask call: the queue of packages to clear, the
 * mode and flags, and the count and memory that clearTaskLoop writes back.
 */
package com.qihoo360.mobilesafe.opti.dex;

import com.qihoo360.mobilesafe.opti.i.processclear.AppPackageInfo;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 清理任务定义，承载队列、配置参数和统计结果
 */
class ClearTask {
	/** 待清理的包集合 */
	LinkedBlockingQueue<AppPackageInfo> pending;
	/** 是否强制结束 */
	boolean forceKill;
	/** 清理模式 */
	int mode;
	/** 是否清理后需要重启 */
	boolean restartAfter;
	/** 统计已处理进程数 */
	int processCount;
	/** 已清理内存 */
	int killedMemory;
	final ProcessClearManager owner;

	ClearTask(ProcessClearManager manager) {
		owner = manager;
	}
}
