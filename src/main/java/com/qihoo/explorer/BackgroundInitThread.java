/*
 * Does cleanup on its own thread in a fixed order: cancels all managed tasks, removes the
 * background notification, then saves the categories.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AppUtils;

final class BackgroundInitThread extends Thread {
    final BackgroundInitStarter owner;

    BackgroundInitThread(BackgroundInitStarter backgroundInitStarter) {
        this.owner = backgroundInitStarter;
    }

    @Override
    public final void run() {
        TaskManager.getInstance().cancelAll();
        AppUtils.cancelBackgroundNotification();
        AppUtils.saveCategories();
    }
}
