/*
 * Caches one file row's thumbnail, name, badge and check icon views with its path, surface path
 * and size, plus the FileListAdapter2 that built it.
 */
package com.qihoo.explorer.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class FileViewHolder {
    public ImageView thumbnail;
    public TextView nameView;
    public ImageView newBadge;
    public String filePath;
    public String surfacePath;
    public Long fileSize;
    public ImageView selectIcon;
    final FileListAdapter2 adapter;

    public FileViewHolder(FileListAdapter2 adapter) {
        this.adapter = adapter;
    }
}
