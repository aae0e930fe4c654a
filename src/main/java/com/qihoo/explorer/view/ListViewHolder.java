/*
 * Tag object that ListDialogAdapter keeps on each row, caching its icon and text views.
 */
package com.qihoo.explorer.view;

import android.widget.ImageView;
import android.widget.TextView;

final class ListViewHolder {

    public ImageView icon;

    public TextView text;

    final ListDialog dialog;

    ListViewHolder(ListDialog dialog) {
        this.dialog = dialog;
    }
}
