package com.qihoo360.mobilesafe.opti.dex;

import java.util.ArrayList;

/**
 * Posted to run one primary clear pass. The list, mode and listener are stored as given and read
 * only when run() executes.
 */
class PrimaryClearTask implements Runnable {
    final ClearSession session;
    private final ArrayList items;
    private final int mode;
    private final ClearProgressListener callback;

    PrimaryClearTask(ClearSession session, ArrayList items, int mode, ClearProgressListener callback) {
        this.session = session;
        this.items = items;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The clear counter is bumped before the engine runs, so it counts attempts whether or not
        // the clear succeeds.
        ClearStatReporter.increaseCount(session.context, StatCounterType.PROCESS_CLEAR_COUNT.code);
        ClearEngine engine = session.engine;
        ArrayList dirs = items;
        // The primary pass always passes true here, so callers cannot turn this flag off.
        boolean moveToCache = true;
        int clearType = mode;
        engine.runPrimaryClear(dirs, moveToCache, clearType, this.callback);
    }
}
