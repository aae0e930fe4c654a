package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;

/**
 * One process-clear session: the context its tasks count with and the engine they run on
 * (PrimaryClearTask, SecondaryClearTask, LooperQuitTask).
 */
class ClearSession {
    final Context context;
    final ProcessClearManager engine;

    ClearSession(Context context, ProcessClearManager engine) {
        this.context = context;
        this.engine = engine;
    }
}
