/*
 * Builds fixed-size executors and clamps the thread count and priority to small ranges before
 * PriorityThreadFactory applies the priority to each pool thread.
 */
package com.qihoo.yunpan.sdk.android.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 自定义线程池<br>
 * <br>
 */
public final class ThreadPoolCreator {
	/**
	 * 自定义线程池
	 *创建一个固定大小的线程池，如果仍要执行另外的任务，则添加到队列中，等待线程池中有空闲就去执行它们；
	 *create ThreadPool
	 * @param threadsCount 线程池线程个数
	 * @param priority 线程优先级
	 * @return ExecutorService 线程池
	 */
	public final ExecutorService createThreadPool(int threadsCount,
			int priority) {
		// The pool size is clamped to 1..5 threads: 0 becomes 1 and 8 becomes 5.
		if (threadsCount <= 0) {
			threadsCount = 1;
		} else if (threadsCount > 5) {
			threadsCount = 5;
		}
		int threadPriority = Thread.MIN_PRIORITY;
		// The priority snaps to one of three levels: values at or below MIN_PRIORITY stay MIN,
		// values at or above MAX_PRIORITY become MAX, and anything between, such as 7, becomes
		// NORM_PRIORITY.
		if (priority > Thread.MIN_PRIORITY) {
			if (priority >= Thread.MAX_PRIORITY) {
				threadPriority = Thread.MAX_PRIORITY;
			} else {
				threadPriority = Thread.NORM_PRIORITY;
			}
		}
		return Executors.newFixedThreadPool(threadsCount,
				new PriorityThreadFactory(this, threadPriority));
	}
}
