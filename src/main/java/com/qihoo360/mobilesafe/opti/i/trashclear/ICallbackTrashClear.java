/*
 * Callbacks that a trash clear reports through, with running file counts and the TrashInfo being
 * cleared.
 */
package com.qihoo360.mobilesafe.opti.i.trashclear;

public interface ICallbackTrashClear {

	void onStart();

	void onProgress(int fileCount, int clearedFileCount, TrashInfo trash);

	void onFinished(int resultCode);
}
