/*
 * Callbacks that a process clear reports through: its start, each package with its clear type, and
 * a result code.
 */
package com.qihoo360.mobilesafe.opti.i.processclear;

public interface ICallbackClear {

	void onStart();

	void onProgress(int progress, int count, String currPackage, int clearType);

	void onFinished(int resultCode);
}
