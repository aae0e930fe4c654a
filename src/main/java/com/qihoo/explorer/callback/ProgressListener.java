/*
 * Listener for a task's lifecycle: start, progress given alone or with a maximum, an error with
 * two codes, and finish.
 */
package com.qihoo.explorer.callback;

public interface ProgressListener {

	void onStart();

	void onProgress(int progress);

    void onProgressRange(int progress, int maxProgress);

    void onError(int errorCode, int applicationError);

	void onFinish();

}
