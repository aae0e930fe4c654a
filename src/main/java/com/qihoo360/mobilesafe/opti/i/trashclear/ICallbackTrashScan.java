/*
 * Callbacks that a trash scan reports through: progress against max, the path now scanned, and
 * each TrashInfo found.
 */
package com.qihoo360.mobilesafe.opti.i.trashclear;

public interface ICallbackTrashScan {

	void onStart();

	void onProgress(int progress, int max, String currentScanPath);

	void onFoundItem(TrashInfo trashInfo);

	void onFinished(int resultCode);
}
