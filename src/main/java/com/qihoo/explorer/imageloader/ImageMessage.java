/*
 * Carries a fetched drawable, which may be null, together with its list position, its url key and
 * the callback that ImageHandler invokes.
 */
package com.qihoo.explorer.imageloader;

import android.graphics.drawable.Drawable;

public final class ImageMessage {
    public Drawable drawable;
    public int position;
    public String url;
    public DrawableCallback2 callback;

    public ImageMessage(Drawable drawable, int position, String url, DrawableCallback2 callback) {
        this.url = "";
        this.drawable = drawable;
        this.position = position;
        this.url = url;
        this.callback = callback;
    }
}
