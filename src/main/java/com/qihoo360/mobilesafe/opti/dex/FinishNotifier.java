/*
 * Posted by CallbackDispatcher.notifyFinish so the scan callback's onFinished runs on the
 * handler's thread with the given result.
 */
package com.qihoo360.mobilesafe.opti.dex;

class FinishNotifier implements Runnable {
    private final int result;
    final CallbackDispatcher owner;

    FinishNotifier(CallbackDispatcher dispatcher, int resultTag) {
        owner = dispatcher;
        result = resultTag;
    }

    /**
     * Runs only when posted, which the dispatcher does only when its callback is non-null.
     */
    public void run() {
        // Delivers the value passed to notifyFinish unchanged.
        owner.callback.onFinished(result);
    }
}
