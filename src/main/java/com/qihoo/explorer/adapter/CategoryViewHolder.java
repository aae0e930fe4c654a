/*
 * Plain holder of one category row's views and its file's name, path and size, tied to the
 * FileListAdapter2 passed in at construction.
 */
package com.qihoo.explorer.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class CategoryViewHolder {
    /** internal, for accessing variables */
    final FileListAdapter2 owner;

    public ImageView   thumbnail;
    public TextView    title;
    public ImageView   newBadge;
    public ImageView   selectBox;

    public String      name;
    public String      path;
    /**
     * A boxed Long, so it may be null.
     */
    public Long        size;

    public CategoryViewHolder(FileListAdapter2 owner) {
        super();
        this.owner = owner;
    }
}
