/*
 * Thread factory that ThreadPoolCreator hands to Executors.newFixedThreadPool; it gives each
 * thread it creates the priority fixed at construction.
 */
package com.qihoo.yunpan.sdk.android.util;

import java.util.concurrent.ThreadFactory;

/**
 * 优先级实现类<br>
 * <br>
 */
public final class PriorityThreadFactory implements ThreadFactory {
	private int priority;
	final ThreadPoolCreator owner;

	public PriorityThreadFactory(ThreadPoolCreator creator, int priority) {
		this.owner = creator;
		this.priority = Thread.NORM_PRIORITY;
		this.priority = priority;
	}

	/**
	 * 创建一个新线程
	 */
	@Override
	public final Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.setPriority(priority);
		return thread;
	}
}
