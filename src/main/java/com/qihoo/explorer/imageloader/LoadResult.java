/*
 * Bundles a loaded drawable with its path and listener, so ThumbnailRequest can post all three in
 * one handler message.
 */
package com.qihoo.explorer.imageloader;

import android.graphics.drawable.Drawable;

public final class LoadResult {
    public Drawable drawable;
    public DrawableCallback listener;
    public String path;

    public LoadResult(Drawable drawable, String path, DrawableCallback listener) {
        this.drawable = drawable;
        this.path = path;
        this.listener = listener;
    }
}
