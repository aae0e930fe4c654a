package com.qihoo.cleandroid.sdk;

/**
 * Told when a scan or clear run by {@link o} starts and when it has ended.
 */
public interface g {

	void onStart();

	void onFinished();
}
