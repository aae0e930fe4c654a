/*
 * Calls UpdateHelper.checkUpdate with the main activity, on whichever thread runs this task.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.update.UpdateHelper;

final class UpdateCheckTask implements Runnable {
    final MainActivity activity;

    UpdateCheckTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        UpdateHelper.checkUpdate(activity);
    }
}
