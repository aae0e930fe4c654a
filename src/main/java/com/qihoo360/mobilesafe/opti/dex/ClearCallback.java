/*
 * Listener contract for one clear run: onStart, then onProgress and onPackageCleared per package,
 * then onFinish with a mode code.
 */
package com.qihoo360.mobilesafe.opti.dex;

import com.qihoo360.mobilesafe.opti.i.processclear.AppPackageInfo;

/**
 * 进度回调接口，外部可监听扫描进度
 * onStart/onProgress/onPackageCleared/onFinish 负责完整生命周期
 */
public interface ClearCallback {
	void onStart();

	void onFinish(int mode);

	void onProgress(int current, int total, String pkg);

	void onPackageCleared(AppPackageInfo p);
}
