/*
 * Runs AutoScanTask on a new thread, so category loading and the scan decision happen off the
 * thread that runs this task.
 */
package com.qihoo.explorer;

final class BackgroundStartTask implements Runnable {
    final MainActivity activity;

    BackgroundStartTask(MainActivity activity) {
        this.activity = activity;
    }

    private static MainActivity getActivity(BackgroundStartTask backgroundStartTask) {
        return backgroundStartTask.activity;
    }

    @Override
    public final void run() {
        new Thread(new AutoScanTask(this)).start();
    }
}
