/*
 * Receives the value ChildCountLoader computed for one folder.
 */
package com.qihoo.explorer.imageloader;

public abstract interface SizeCallback {
    public abstract void onSizeComputed(long size);
}
