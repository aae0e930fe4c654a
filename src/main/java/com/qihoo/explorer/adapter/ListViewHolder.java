package com.qihoo.explorer.adapter;

import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row view cache of the category list, APK list and grid (CategoryListAdapter), with the path,
 * uri, directory flag and size of the bound entry. Each layout leaves the views it lacks null.
 */
public final class ListViewHolder {
    final CategoryListAdapter adapter;

    public ImageView icon;
    public TextView newTip;
    public ImageView newTipIcon;
    public TextView nameText;
    public TextView sizeText;
    public TextView dateText;
    public TextView apkName;
    public TextView apkVersion;
    public TextView apkStatus;
    public ImageView selectIcon;

    public String path;
    public Uri uri;
    public boolean isDirectory;
    public long length;

    public ListViewHolder(CategoryListAdapter adapter) {
        this.adapter = adapter;
    }
}
