/*
 * Runnable posted by CallbackDispatcher.notifyStart that calls the scan callback's onStart on the
 * Handler's thread.
 */
package com.qihoo360.mobilesafe.opti.dex;

class StartNotifier implements Runnable {
    final CallbackDispatcher owner;

    StartNotifier(CallbackDispatcher dispatcher) {
        owner = dispatcher;
    }

    public void run() {
        owner.callback.onStart();
    }
}
