/*
 * No-argument callback signalling that a load has finished.
 */
package com.qihoo.explorer.imageloader;

public abstract interface LoadCallbackHolder {
    public abstract void onLoaded();
}
