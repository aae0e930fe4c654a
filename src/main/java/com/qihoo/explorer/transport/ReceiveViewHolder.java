package com.qihoo.explorer.transport;

import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.explorer.view.QProgressLayout;

/**
 * Row of the receive list; progressLayout fills with the file's receive progress.
 */
final class ReceiveViewHolder {
    QProgressLayout progressLayout;
    ImageView icon;
    TextView name;
    ImageView okImage;
    String path;
}
