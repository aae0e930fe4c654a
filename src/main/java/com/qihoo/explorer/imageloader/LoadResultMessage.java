/*
 * Pairs a drawable with a list position and a completion callback; the constructor is private, so
 * only this class can create instances.
 */
package com.qihoo.explorer.imageloader;

import android.graphics.drawable.Drawable;

public final class LoadResultMessage {
    public LoadCallbackHolder callback;
    public Drawable drawable;
    public int position;

    private LoadResultMessage(Drawable drawable, int position, LoadCallbackHolder callback) {
        this.drawable = drawable;
        this.position = position;
        this.callback = callback;
    }
}
