/*
 * Runs on the loader's handler thread and hands each loaded name to the listener that asked for
 * it; messages with other codes are ignored.
 */
package com.qihoo.explorer.imageloader;

import android.os.Handler;
import android.os.Message;

final class AppNameHandler extends Handler {
    final AppNameLoader loader;

    AppNameHandler(AppNameLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case AppNameLoader.MSG_NAME_LOADED:
                AppNameResult nameResult = (AppNameResult) msg.obj;
                nameResult.listener.onNameLoaded(nameResult.appName, nameResult.packageName);
            default:
        }
    }
}
