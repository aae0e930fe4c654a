/*
 * Holds the icon, label and operation icon views of one function row, together with its category
 * and the activity that owns it.
 */
package com.qihoo.explorer;

import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.explorer.constants.CategoryType;

public final class FunctionViewHolder {
    public ImageView icon;
    public TextView name;
    public ImageView opIcon;
    public CategoryType type;
    final FunctionManagerActivity activity;

    public FunctionViewHolder(FunctionManagerActivity activity) {
        this.activity = activity;
    }
}
