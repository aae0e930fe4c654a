package com.qihoo.explorer.imageloader;

import android.graphics.drawable.Drawable;

/**
 * Payload for MSG_DRAWABLE; url and position travel along but only drawable reaches the callback.
 */
public final class ImageMessage {
    public Drawable drawable;
    public int position;
    public String url;
    public DrawableCallback2 callback;

    public ImageMessage(Drawable drawable2, int position2, String url2, DrawableCallback2 callback2) {
        this.url = "";
        this.drawable = drawable2;
        this.position = position2;
        this.url = url2;
        this.callback = callback2;
    }
}
