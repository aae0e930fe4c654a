/*
 * Caches one list row's child views and file path; RecycleAdapter stores it as the row's tag so
 * recycled rows skip findViewById.
 */
package com.qihoo.explorer.recycle;

import android.widget.ImageView;
import android.widget.TextView;

// 列表项控件缓存，避免重复查找控件
final class ViewHolder {
    final RecycleManagerActivity activity;

    public String filePath;
    public ImageView icon;
    public TextView fileName;
    public TextView fileSize;
    public TextView fileDate;
    public ImageView selectedIcon;

    ViewHolder(RecycleManagerActivity recycleManagerActivity) {
        activity = recycleManagerActivity;
    }
}
