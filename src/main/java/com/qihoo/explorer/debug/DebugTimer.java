/*
 * Prints nested method timings to standard output. A start call reads a method name from the
 * current thread's stack trace and pushes it with the current time onto a static stack. A stop
 * call pops the latest entry and prints the milliseconds elapsed, so starts and stops must pair in
 * last-in, first-out order. The stack depth, shown as a run of '=' signs, marks the nesting.
 */
package com.qihoo.explorer.debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class DebugTimer {
	/**
	 * Each entry is a map holding one method name and its start time.
	 */
	private static ArrayList<Map<String, Long>> timerStack;

	static {
		timerStack = new ArrayList<Map<String, Long>>();
	}

	private static void startTiming() {
		Long timestamp = System.currentTimeMillis();
		String methodName = Thread.currentThread().getStackTrace()[4].getMethodName();
		Map<String, Long> map = new HashMap<String, Long>();
		map.put(methodName, timestamp);
		timerStack.add(map);
		String indent = indentation();
		System.out.println("Timer start " + indent + methodName + indent);
	}

	private static void startTimingAlt() {
		Long timestamp = System.currentTimeMillis();
		String methodName = Thread.currentThread().getStackTrace()[4].getMethodName();
		Map<String, Long> map = new HashMap<String, Long>();
		map.put(methodName, timestamp);
		timerStack.add(map);
		String indent = indentation();
		System.out.println("Timer start " + indent + methodName + indent);
	}

	private static void stopTiming() {
		// Computed before the pop, so a stop line gets as many '=' signs as its matching start
		// line.
		String indent = indentation();
		Map<String, Long> map = timerStack.remove(timerStack.size() - 1);
		Map.Entry<String, Long> entry = map.entrySet().iterator().next();
		String methodName = entry.getKey();
		Long startTimestamp = entry.getValue();
		Long elapsed = System.currentTimeMillis() - startTimestamp;
		System.out.println("Timer stop  " + indent + methodName + " elapse " + elapsed + indent);
	}

	private static String indentation() {
		int size = timerStack.size();
		String indent = "";
		for (int i = 0; i < size; i++) {
			indent = new StringBuilder(String.valueOf(indent)).append("=").toString();
		}
		return indent;
	}

	/**
	 * Takes characters 9 to 12 of the decimal timestamp, appends a random double, and keeps the
	 * first 11 characters.
	 */
	private static String generateId(Long timestamp) {
		String str = timestamp.toString();
		String postfix = str.substring(9, 13);
		return new StringBuilder(String.valueOf(postfix))
				.append(Math.random()).toString().substring(0, 11);
	}

	private static String currentMethodName() {
		return Thread.currentThread().getStackTrace()[4].getMethodName();
	}
}
