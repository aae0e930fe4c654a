/*
 * Runnable posted by DownloadBatchDeleteThread that passes its stored task list to the static
 * DownloadListActivity.deleteTasks when the handler runs it.
 */
package com.qihoo.explorer.cloud;

import java.util.List;

final class DownloadBatchDeleteTask implements Runnable {

    final DownloadBatchDeleteThread parent;
    private final List tasks;

    DownloadBatchDeleteTask(final DownloadBatchDeleteThread downloadBatchDeleteThread, final List taskList) {
        parent = downloadBatchDeleteThread;
        tasks = taskList;
    }

    @Override
    public final void run() {
        DownloadListActivity.deleteTasks(tasks);
    }
}
