/*
 * Receives a loaded display name, which may be null, with its package name.
 */
package com.qihoo.explorer.imageloader;

public abstract interface AppNameCallback {
    public abstract void onNameLoaded(String appName, String packageName);
}
