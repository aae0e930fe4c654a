/*
 * Runs one process-kill pass, usually posted to a worker thread. It first bumps the same
 * process-clear counter that PrimaryClearTask uses, then passes the stored item list, mode and
 * callback to the session engine's killPackages. Results reach the caller only through the
 * callback.
 */
package com.qihoo360.mobilesafe.opti.dex;

import com.qihoo360.mobilesafe.opti.i.processclear.ICallbackClear;

import java.util.ArrayList;

class SecondaryClearTask implements Runnable {
    final ClearSession session;
    private final ArrayList items;
    private final int mode;
    private final ICallbackClear callback;

    SecondaryClearTask(ClearSession session, ArrayList items, int mode, ICallbackClear callback) {
        this.session = session;
        this.items = items;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        ClearStatReporter.incrementCounter(session.context, StatCounterType.PROCESS_CLEAR_COUNT.code);
        ProcessClearManager engine = session.engine;
        ArrayList data = items;
        // This task always passes true for killPackages' boolean argument; only the list, mode and
        // callback vary.
        boolean clearData = true;
        int clearMode = mode;
        engine.killPackages(data, clearData, clearMode, this.callback);
    }
}
