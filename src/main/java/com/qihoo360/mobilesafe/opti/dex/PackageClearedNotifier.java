/*
 * Runnable that CallbackDispatcher posts to its Handler to deliver one found package to the scan
 * callback's onFoundItem on the handler's thread.
 */
package com.qihoo360.mobilesafe.opti.dex;

import com.qihoo360.mobilesafe.opti.i.processclear.AppPackageInfo;

class PackageClearedNotifier implements Runnable {
    private final AppPackageInfo info;
    final CallbackDispatcher owner;

    PackageClearedNotifier(CallbackDispatcher dispatcher, AppPackageInfo p) {
        owner = dispatcher;
        info = p;
    }

    public void run() {
        owner.callback.onFoundItem(info);
    }
}
