/*
 * Sends scan lifecycle events (start, progress, found item, finish) to an ICallbackScan. It calls
 * the callback directly on the caller's thread, or, when a Handler was given, posts a
 * StartNotifier, ProgressNotifier, PackageClearedNotifier or FinishNotifier runnable to that
 * Handler. Each notify method does nothing when the callback is null. The posted runnables read
 * the callback field back from this dispatcher when they run.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.os.Handler;

import com.qihoo360.mobilesafe.opti.i.processclear.AppPackageInfo;
import com.qihoo360.mobilesafe.opti.i.processclear.ICallbackScan;

/**
 * 回调分发器，有 Handler 时经 Handler 派发，否则直接回调
 */
public class CallbackDispatcher {
    /**
     * Package-private so the posted notifier runnables can invoke it. A null value turns every
     * notify call into a no-op.
     */
    final ICallbackScan callback;
    /**
     * When null, callbacks run synchronously inside the notify call; ProcessClearManager.scan
     * always passes null here.
     */
    private final Handler handler;
    final ProcessClearManager owner;

    public CallbackDispatcher(ProcessClearManager manager, Handler mainHandler, ICallbackScan clearCallback) {
        owner = manager;
        handler = mainHandler;
        callback = clearCallback;
    }

    final void notifyStart() {
        if (callback != null) {
            if (handler != null) {
                handler.post(new StartNotifier(this));
            } else {
                callback.onStart();
            }
        }
    }

    final void notifyProgress(int index, int total, String pkg) {
        if (callback != null) {
            if (handler != null) {
                handler.post(new ProgressNotifier(this, index, total, pkg));
            } else {
                callback.onProgress(index, total, pkg);
            }
        }
    }

    final void notifyPackageCleared(AppPackageInfo p) {
        if (callback != null) {
            if (handler != null) {
                handler.post(new PackageClearedNotifier(this, p));
            } else {
                callback.onFoundItem(p);
            }
        }
    }

    final void notifyFinish(int arg) {
        if (callback != null) {
            if (handler != null) {
                handler.post(new FinishNotifier(this, arg));
            } else {
                callback.onFinished(arg);
            }
        }
    }
}
