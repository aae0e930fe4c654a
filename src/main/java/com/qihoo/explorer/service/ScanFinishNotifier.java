/*
 * Shows the category-refresh-finished toast, using the scanning task's service as the context.
 * ScanTask posts it through the service handler at the end of a scan.
 */
package com.qihoo.explorer.service;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;

final class ScanFinishNotifier implements Runnable {
    final ScanTask task;

    ScanFinishNotifier(ScanTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        AndroidUtils.showToast(task.service, R.string.menu_category_refresh_finish);
    }
}
