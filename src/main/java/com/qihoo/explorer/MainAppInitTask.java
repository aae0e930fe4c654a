/*
 * Runnable that calls QihooApplication.exitApp on whichever thread runs it.
 */
package com.qihoo.explorer;

final class MainAppInitTask implements Runnable {

    final MainActivity activity;

    MainAppInitTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        QihooApplication.exitApp();
    }
}
