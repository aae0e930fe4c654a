package com.qihoo.explorer.media;

import android.graphics.Bitmap;

/**
 * Holds one mutable Bitmap; it can only be constructed from inside this package, through the
 * byte-argument constructor.
 */
final class BitmapHolder {
    public Bitmap bitmap;

    private BitmapHolder() {

    }

    // Package-level entry to the private constructor
    BitmapHolder(byte marker) {
        this();
    }
}
