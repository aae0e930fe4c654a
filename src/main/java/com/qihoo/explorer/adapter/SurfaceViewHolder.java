package com.qihoo.explorer.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row view cache for a FileListAdapter2 subclass, holding the adapter that built it.
 */
public final class SurfaceViewHolder {
    public ImageView thumbnail;
    public ImageView newBadge;
    public TextView titleView;
    public TextView sizeView;
    public ImageView selectIcon;
    public int position;
    public boolean selected;
    final FileListAdapter2 adapter;

    public SurfaceViewHolder(FileListAdapter2 adapter) {
        this.adapter = adapter;
    }
}
