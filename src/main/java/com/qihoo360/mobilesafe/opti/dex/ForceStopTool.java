package com.qihoo360.mobilesafe.opti.dex;

import android.app.ActivityManager;
import android.os.UserHandle;

/**
 * 由 app_process 以 root 身份运行（见 ProcessKiller.killWithAppProcess）：
 * "-fs 包名" 强制停止该包。结果写到标准输出：0 成功，-1 失败。
 */
public class ForceStopTool {

	public static void main(String[] args) {
		int result = -1;
		if (args != null && args.length >= 2 && "-fs".equals(args[0])) {
			try {
				ActivityManager.getService().forceStopPackage(args[1], UserHandle.myUserId());
				result = 0;
			} catch (Exception e) {
				result = -1;
			}
		}
		System.out.print(result);
	}
}
