/*
 * Caches the three views of a background task row, so getView can fill a recycled row without
 * looking them up again.
 */
package com.qihoo.explorer;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 后台任务列表项
 * specific task item
 *
 */
final class TaskViewHolder {
    public TextView nameText;
    public ProgressBar progressBar;
    public ImageView deleteButton;
    final BackgroundTaskActivity activity;
    
    TaskViewHolder(BackgroundTaskActivity activity) {
        this.activity = activity;
    }
}
