/*
 * Progress callback whose cancel action only cancels the task with the given request id through
 * the TaskManager singleton. Moving the task to the background does nothing here.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.ProgressListener;

final class CopyCancelListener implements ProgressListener {

        final BrowseCategoryFragment fragment;

        CopyCancelListener(final BrowseCategoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCancel(final int requestId) {
            TaskManager.getInstance().cancelTask(requestId);
        }

        @Override
        public void onBackground(int requestId) {

        }
    }
