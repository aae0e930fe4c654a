/*
 * Caches one media row's thumbnail, title, badge and check icon views with its Uri, plus the
 * FileListAdapter2 that built it.
 */
package com.qihoo.explorer.adapter;

import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

public final class UriViewHolder {
    public ImageView thumbnail;
    public TextView titleView;
    public ImageView newBadge;
    public ImageView selectIcon;
    public Uri uri;
    final FileListAdapter2 adapter;

    public UriViewHolder(FileListAdapter2 adapter) {
        this.adapter = adapter;
    }
}
