/*
 * Each run starts a new BackgroundInitThread, so its cleanup work leaves the calling thread.
 */
package com.qihoo.explorer;

final class BackgroundInitStarter implements Runnable {
    final MainActivity activity;

    BackgroundInitStarter(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        new BackgroundInitThread(this).start();
    }
}
