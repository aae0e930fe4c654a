/*
 * When run, exits the whole application through QihooApplication.exitApp; the held activity is not
 * used.
 */
package com.qihoo.explorer;

final class MainInitRunnable implements Runnable {
    final MainActivity activity;

    MainInitRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        QihooApplication.exitApp();
    }
}
