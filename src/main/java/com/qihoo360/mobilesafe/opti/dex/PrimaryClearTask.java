/*
 * Runs one process-clear pass, usually posted to a worker thread. It first bumps the shared
 * process-clear counter for the session's context, then passes the stored item list, mode and
 * callback to the session engine's clearPackages. Results reach the caller only through the
 * callback.
 */
package com.qihoo360.mobilesafe.opti.dex;

import com.qihoo360.mobilesafe.opti.i.processclear.ICallbackClear;

import java.util.ArrayList;

class PrimaryClearTask implements Runnable {
    final ClearSession session;
    private final ArrayList items;
    private final int mode;
    private final ICallbackClear callback;

    PrimaryClearTask(ClearSession session, ArrayList items, int mode, ICallbackClear callback) {
        this.session = session;
        this.items = items;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        ClearStatReporter.incrementCounter(session.context, StatCounterType.PROCESS_CLEAR_COUNT.code);
        ProcessClearManager engine = session.engine;
        ArrayList dirs = items;
        // This task always passes true for clearPackages' boolean argument; only the list, mode
        // and callback vary.
        boolean moveToCache = true;
        int clearType = mode;
        engine.clearPackages(dirs, moveToCache, clearType, this.callback);
    }
}
