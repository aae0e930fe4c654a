/*
 * Progress callback for a move task. Cancel stops the task and shows a move-cancelled toast.
 * Background pauses the task and shows a notification. Both end edit mode on the fragment and
 * redraw its category content.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.view.ProgressListener;

final class MoveConfirmListener implements ProgressListener {

        final BrowseCategoryFragment fragment;

        MoveConfirmListener(BrowseCategoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCancel(int requestId) {
            TaskManager.getInstance().cancelTask(requestId);
            AndroidUtils.showToast(R.string.move_canceled);
            this.fragment.cancelEdit();
            this.fragment.showCategoryContent();
        }

        @Override
        public void onBackground(int requestId) {
            // The UI is reset before pausing, whereas onCancel cancels the task first.
            this.fragment.cancelEdit();
            this.fragment.showCategoryContent();
            TaskManager.getInstance().pauseTask(requestId);
            AppUtils.showBackgroundTaskNotification(this.fragment.activity);
        }
    }
