/*
 * Tag object that FuncGridAdapter stores on each grid cell, caching its icon and label views and
 * the category shown.
 */
package com.qihoo.explorer.view;

import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.explorer.constants.CategoryType;

public final class FuncViewHolder {

    public ImageView icon;

    public TextView name;

    public CategoryType func;

    final FuncManageDialog dialog;

    public FuncViewHolder(FuncManageDialog dialog) {
        this.dialog = dialog;
    }
}
