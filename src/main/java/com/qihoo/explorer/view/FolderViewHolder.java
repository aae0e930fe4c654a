/*
 * Row state for SelectPathDialog's list: icon, name view and joined path, read back from the row
 * tag on a click.
 */
package com.qihoo.explorer.view;

import android.widget.ImageView;
import android.widget.TextView;

public final class FolderViewHolder {
    public String fullPath;
    public ImageView icon;
    public TextView nameView;

    final SelectPathDialog owner;

    public FolderViewHolder(SelectPathDialog dialog) {
        this.owner = dialog;
    }
}
