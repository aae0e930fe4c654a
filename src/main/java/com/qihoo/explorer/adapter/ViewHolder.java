package com.qihoo.explorer.adapter;

import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

/** View holder for the cloud file items.*/
public final class ViewHolder {
    /**
     * The owning adapter, kept so that handlers created with this holder can reach it.
     */
    final CloudFileAdapter adapter;
    
    public ImageView thumbView; // item icon

    public TextView nameText;
    public TextView sizeText;
    public TextView dateText;

    public String path; // item file path

    public Uri uri; // file uri

    public ImageView selectIcon; // file select icon

    public boolean selected; // selection state

    public ViewHolder(CloudFileAdapter adapter) {
        this.adapter = adapter;
    }
}
