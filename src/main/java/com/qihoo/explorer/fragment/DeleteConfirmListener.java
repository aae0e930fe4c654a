/*
 * Progress callback for a delete task. Cancelling stops the task and shows a delete-cancelled
 * toast. Backgrounding pauses the task and posts a background-task notification. Either way the
 * fragment leaves edit mode and shows its category content again.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.view.ProgressListener;

final class DeleteConfirmListener implements ProgressListener {

        final BrowseCategoryFragment fragment;

        DeleteConfirmListener(BrowseCategoryFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Cancels the delete, tells the user, then ends edit mode and redraws the category.
         */
        @Override
        public void onCancel(int requestId) {
            TaskManager.getInstance().cancelTask(requestId);
            AndroidUtils.showToast(R.string.del_canceled);
            fragment.cancelEdit();
            fragment.showCategoryContent();
        }

        @Override
        public void onBackground(int requestId) {
            // The UI is restored first here, then the task is paused, the opposite order to
            // onCancel.
            fragment.cancelEdit();
            fragment.showCategoryContent();
            TaskManager.getInstance().pauseTask(requestId);
            AppUtils.showBackgroundTaskNotification(fragment.activity);
        }
    }
