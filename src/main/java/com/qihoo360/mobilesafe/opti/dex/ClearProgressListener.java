/*
 * Clear-run listener whose progress events also carry a memory figure per package.
 */
package com.qihoo360.mobilesafe.opti.dex;

/**
 * 清理过程回调：开始、进度、完成
 */
public interface ClearProgressListener {
	void onStart();

	void onFinish(int mode);

	void onProgress(int current, int total, String pkg, int memory);
}
