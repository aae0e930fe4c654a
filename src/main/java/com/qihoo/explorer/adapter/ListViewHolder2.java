/*
 * Plain holder of one list row's views (thumbnail, icon, title, subtitle, size text) plus its
 * position and selected flag, tied to the FileListAdapter2 passed in at construction.
 */
package com.qihoo.explorer.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class ListViewHolder2 {
    /** internal, for accessing variables */
    final FileListAdapter2 owner;

    public ImageView   thumbnail;
    public ImageView   icon;
    public TextView    title;
    public TextView    subtitle;
    public TextView    sizeText;

    public int         position;
    public boolean     selected;

    public ListViewHolder2(FileListAdapter2 owner) {
        super();
        this.owner = owner;
    }
}
