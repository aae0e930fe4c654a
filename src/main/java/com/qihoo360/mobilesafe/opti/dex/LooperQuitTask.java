/*
 * Stops the calling thread's message loop by quitting its looper, then cancels any clear the
 * session's engine is running.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.os.Looper;

class LooperQuitTask implements Runnable {
    final ClearSession session;

    LooperQuitTask(ClearSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        Looper.myLooper().quit();
        if (session.engine != null) {
            session.engine.cancelClear();
        }
    }
}
