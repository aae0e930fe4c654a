package com.qihoo.cleandroid.sdk;

/**
 * Told when a scan or clear run by {@link TrashClearHelper} starts and when it has ended.
 */
public interface TrashTaskCallback {

	void onStart();

	void onFinished();
}
