/*
 * Caches a history row's views and full path; HistoryAdapter stores it as the row's tag, and
 * HistoryActivity reads it on clicks.
 */
package com.qihoo.explorer.history;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    public ImageView icon;
    public TextView nameView;
    public TextView sizeView;
    public TextView dateView;
    public ImageView selectedIcon;
    public String path;
    final HistoryActivity activity;

    ViewHolder(HistoryActivity activity) {
        this.activity = activity;
    }
}
