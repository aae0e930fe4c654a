/*
 * init takes the Context and an auto-clear switch. scan reports through ICallbackScan. Both clear
 * methods take lists of strings plus a clearType and report through ICallbackClear.
 */
package com.qihoo360.mobilesafe.opti.i.processclear;

import android.content.Context;

import java.util.List;

/**
 * 进程清理：扫描运行中的应用，按进程号或包名结束它们.
 */
public interface IProcessCleaner {

	void init(Context context, boolean autoClear);

	void scan(int clearType, ICallbackScan callback);

	void clearByPid(List<String> pids, int clearType, ICallbackClear callback);

	void clearByPkg(List<String> packages, int clearType, ICallbackClear callback);

	void destroy();
}
