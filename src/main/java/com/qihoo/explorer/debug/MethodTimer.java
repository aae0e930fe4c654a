/*
 * Prints nested method timings to standard output. startTimer pushes a one-entry map from the
 * caller's method name to the current time onto startTimes, and stopTimer pops the newest map and
 * prints the milliseconds elapsed since then. Starts and stops must pair in last-in, first-out
 * order, and stopping with no open timer throws.
 */
package com.qihoo.explorer.debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MethodTimer {
    private static ArrayList<Map<String, Long>> startTimes = new ArrayList();

    private static String timeSuffix(Long millis) {
        return (millis.toString().substring(9, 13) + Math.random()).substring(0, 11);
    }

    private static void startTimer() {
        Long startTime = Long.valueOf(System.currentTimeMillis());
        // Stack index 4 is read here directly so the frame depth matches the caller
        String callerName = Thread.currentThread().getStackTrace()[4].getMethodName();
        Map map = new HashMap();
        map.put(callerName, startTime);
        startTimes.add(map);
        String indent = indent();
        System.out.println("Timer start " + indent + callerName + indent);
    }

    private static void startTimerAgain() {
        Long startTime = System.currentTimeMillis();
        String callerName = Thread.currentThread().getStackTrace()[4].getMethodName();
        Map map = new HashMap();
        map.put(callerName, startTime);
        startTimes.add(map);
        String indent = indent();
        System.out.println("Timer start " + indent + callerName + indent);
    }

    private static void stopTimer() {
        // The indent is taken before the pop, so a stop line has as many "=" as its matching start
        // line.
        String indent = indent();
        Map map = (Map) startTimes.remove(-1 + startTimes.size());
        Map.Entry entry = (Map.Entry) map.entrySet().iterator().next();
        String str = (String) entry.getKey();
        Long startTime = (Long) entry.getValue();
        Long now = Long.valueOf(System.currentTimeMillis() - startTime);
        System.out.println("Timer stop  " + indent + str + " elapse " + now + indent);
    }

    /**
     * One "=" for each open timer, so deeper nesting prints longer markers.
     */
    private static String indent() {
        String str = "";
        for (int i = 0, j = startTimes.size(); i < j; ++i) {
            str += "=";
        }
        return str;
    }

    private static String callerName() {
        return Thread.currentThread().getStackTrace()[4].getMethodName();
    }
}
