package com.qihoo.explorer.adapter;

import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row view cache of the directory list and grid (FileListAdapter), with the path, flags and size
 * of the bound entry. Grid and category rows leave the views they lack null.
 */
public final class ItemHolder {
    final FileListAdapter adapter;

    public ImageView icon;
    public TextView nameView;
    public TextView sizeView;
    public TextView dateView;
    public TextView appDirNameView;
    public TextView countView;
    public ImageView selectIcon;

    public String path;
    public Uri uri;
    public boolean isDirectory;
    public boolean isZipped;
    public long length;

    public ItemHolder(FileListAdapter adapter) {
        this.adapter = adapter;
    }
}
