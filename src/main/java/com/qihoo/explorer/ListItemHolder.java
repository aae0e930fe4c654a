/*
 * Holds one list row's view, its title, thumbnail, arrow and icon widgets, and the row's path,
 * MIME type and size.
 */
package com.qihoo.explorer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ListItemHolder {
    public View view;
    public String mimeType;
    public String path;
    public TextView titleText;
    public ImageView thumbnail;
    public ImageView arrow;
    public Long size;
    public ImageView icon;
}
