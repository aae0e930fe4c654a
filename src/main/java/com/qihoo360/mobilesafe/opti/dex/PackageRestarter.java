/*
 * Started on a new thread by ProcessClearManager.startRestartThread, which clears stopRequested
 * first. The package list comes from getCandidatePackages, and a null list means no work.
 */
package com.qihoo360.mobilesafe.opti.dex;

import java.util.List;

/**
 * 对候选包逐个调用 restartPackage，收到停止请求时结束
 */
class PackageRestarter implements Runnable {
	private final int mode;
	final ProcessClearManager owner;

	PackageRestarter(ProcessClearManager manager, int mode) {
		owner = manager;
		this.mode = mode;
	}

	@Override
	public void run() {
		List<String> packages = owner.getCandidatePackages(mode);
		if (packages != null) {
			try {
				for (String pkg : packages) {
					if (!owner.stopRequested) {
						owner.activityManager.restartPackage(pkg);
					} else {
						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
