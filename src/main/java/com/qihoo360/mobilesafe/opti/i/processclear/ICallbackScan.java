/*
 * Callbacks that a process scan reports through; each package found arrives as an AppPackageInfo
 * through onFoundItem.
 */
package com.qihoo360.mobilesafe.opti.i.processclear;

public interface ICallbackScan {

	void onStart();

	void onProgress(int progress, int count, String currPackage);

	void onFoundItem(AppPackageInfo pkg);

	void onFinished(int resultCode);
}
