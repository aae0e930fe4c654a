package com.qihoo.explorer.transport;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row of the send picker: a storage location at the top level, otherwise a file or directory.
 */
final class SendViewHolder {
    ImageView icon;
    TextView name;
    TextView size;
    ImageView selectIcon;
    String path;
    boolean isDirectory;
}
