/*
 * Runnable posted by CallbackDispatcher.notifyProgress that delivers one progress event (index,
 * total and package) to the scan callback's onProgress on the Handler's thread.
 */
package com.qihoo360.mobilesafe.opti.dex;

class ProgressNotifier implements Runnable {
    private final String packageName;
    private final int index;
    final CallbackDispatcher owner;
    private final int total;

    ProgressNotifier(CallbackDispatcher dispatcher, int index, int total, String packageName) {
        owner = dispatcher;
        this.index = index;
        this.total = total;
        this.packageName = packageName;
    }

    public void run() {
        owner.callback.onProgress(this.index, this.total, this.packageName);
    }
}
