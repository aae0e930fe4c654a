package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;

import java.util.ArrayList;

/**
 * 经 root shell 用 app_process 启动 oclt.jar 中的清理服务进程（fn clearService 本应用的 uid），
 * 它在 ServiceManager 中注册 rt_server_clear_service，直到最后一个使用者注销。
 */
class ClearRtServiceTask implements Runnable {
	private final RtShellExecutor executor;
	private final Context context;

	ClearRtServiceTask(RtShellExecutor executor, Context context) {
		this.executor = executor;
		this.context = context;
	}

	@Override
	public void run() {
		ArrayList<String> args = new ArrayList<String>(2);
		args.add("clearService");
		args.add(String.valueOf(android.os.Process.myUid()));
		ProcessRunner.execAppProcess(executor, context, "oclt.jar", fn.class.getName(), args);
	}
}
