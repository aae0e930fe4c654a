package com.qihoo360.mobilesafe.opti.dex;

import java.util.ArrayList;

/**
 * Same shape as PrimaryClearTask, but it calls the secondary clear entry point of the engine.
 */
class SecondaryClearTask implements Runnable {
    final ClearSession session;
    private final ArrayList items;
    private final int mode;
    private final ClearProgressListener callback;

    SecondaryClearTask(ClearSession session, ArrayList items, int mode, ClearProgressListener callback) {
        this.session = session;
        this.items = items;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        ClearStatReporter.increaseCount(session.context, StatCounterType.PROCESS_CLEAR_COUNT.code);
        ClearEngine engine = session.engine;
        ArrayList data = items;
        // Always true for this task. The only thing that varies per call is the mode.
        boolean clearData = true;
        int clearMode = mode;
        engine.runSecondaryClear(data, clearData, clearMode, this.callback);
    }
}
