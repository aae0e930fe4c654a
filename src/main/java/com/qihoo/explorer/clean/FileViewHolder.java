/*
 * Caches the views of one big-file row so getView can rebind a recycled row without repeating
 * findViewById lookups.
 */
package com.qihoo.explorer.clean;

import android.widget.ImageView;
import android.widget.TextView;

final class FileViewHolder {
    
    ImageView iconView;
    TextView nameView, sizeView, dateView;
    ImageView selectedView;

    final CleanBigFileFragment fragment;

    FileViewHolder(CleanBigFileFragment fragment) {
        this.fragment = fragment;
    }

}
