/*
 * Prints start and stop lines for nested timings to standard output. A static list acts as a
 * stack. A start pushes a one-entry map from the caller's method name, read from the thread's
 * stack trace, to the current time in milliseconds. A stop pops the newest entry and prints the
 * elapsed time. The stack depth sets the run of '=' around each name, so starts and stops must
 * pair in last-in, first-out order.
 */
package com.qihoo.explorer.timing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ElapsedTimer {

	private static ArrayList<Map<String, Long>> timerStack =
	        new ArrayList<Map<String, Long>>();

	private static String formatStamp(final Long stamp) {

		// Takes characters 9 through 12 of the timestamp's decimal text, appends a random double
		// and keeps the first 11 characters; it throws if the text is shorter than 13.
		return (String.valueOf(stamp.toString().substring(9, 13)) + Math.random())
		        .substring(0, 11);
	}

	private static void startTiming() {
		final Long timestamp = System.currentTimeMillis();
		final String methodName = Thread.currentThread().getStackTrace()[4].getMethodName();
		final Map<String, Long> map = new HashMap<String, Long>();
		map.put(methodName, timestamp);
		timerStack.add(map);
		final String indent = indent();
		System.out.println("Timer start " + indent + methodName + indent);
	}

	private static void beginTiming() {
		final Long timestamp = System.currentTimeMillis();
		final String methodName = Thread.currentThread().getStackTrace()[4].getMethodName();
		final Map<String, Long> map = new HashMap<String, Long>();
		map.put(methodName, timestamp);
		timerStack.add(map);
		final String indent = indent();
		System.out.println("Timer start " + indent + methodName + indent);
	}

	private static void stopTiming() {
		// The indent is computed before the pop, so its width matches the one printed by the
		// paired start.
		final String indent = indent();
		// With an empty stack this removes index -1 and throws.
		final Map<String, Long> map = timerStack.remove(timerStack.size() - 1);
		final Map.Entry<String, Long> first = map.entrySet().iterator().next();
		final String name = first.getKey();
		final Long timestamp = first.getValue();
		final Long elapse = System.currentTimeMillis() - timestamp;
		System.out.println("Timer stop  " + indent + name + " elapse " + elapse + indent);
	}

	private static String indent() {
		final int depth = timerStack.size();
		String indent = "";
		for (int k = 0; k < depth; k++) {
			indent += "=";
		}
		return indent;
	}

	/**
	 * @return name of the method four frames up the current thread's stack
	 */
	private static String callerName() {
		return Thread.currentThread().getStackTrace()[4].getMethodName();
	}
}
