/*
 * Callbacks an observer of a cleaning task implements for start, progress, finish and stop.
 */
package com.qihoo.cleandroid.sdk;

public interface CleanListener {
	public void onStart();
	public void onProgress();
	public void onFinished();
	public void onStop();
}
