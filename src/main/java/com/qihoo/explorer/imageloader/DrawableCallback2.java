/*
 * Receives an ImageFetchTask result on the handler's thread; the drawable is null when the load
 * failed.
 */
package com.qihoo.explorer.imageloader;

import android.graphics.drawable.Drawable;

public interface DrawableCallback2 {
    void onDrawableLoaded(Drawable drawable);
}
