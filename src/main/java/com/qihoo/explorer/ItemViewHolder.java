/*
 * Row view holder kept as a view tag; click handlers read filePath and newBadge from it.
 */
package com.qihoo.explorer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {
    public ImageView imageView;
    public String date;
    public ImageView selectIcon;
    public android.view.View rootView;
    public String filePath;
    public Long size;
    public TextView titleView;
    public ImageView newBadge;
}
