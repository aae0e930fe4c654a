/*
 * Receives a loaded drawable together with the file path it belongs to.
 */
package com.qihoo.explorer.imageloader;

import android.graphics.drawable.Drawable;

public abstract interface DrawableCallback {
    public abstract void onImageLoaded(Drawable drawable, String path);
}
