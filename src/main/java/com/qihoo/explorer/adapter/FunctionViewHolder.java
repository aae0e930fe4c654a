/*
 * Caches one tool row's views and the AppInfo currently bound to it, which click handling reads
 * through the button's tag.
 */
package com.qihoo.explorer.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.explorer.data.AppInfo;

public final class FunctionViewHolder {
    ImageView icon;
    TextView nameView;
    TextView infoView;
    Button actionButton;
    public AppInfo item;
    final FunctionListAdapter owner;

    public FunctionViewHolder(FunctionListAdapter owner) {
        this.owner = owner;
    }
}
